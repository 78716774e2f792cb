/*
 * Presents one air-conditioner center controller on the Macbee gateway, built on a McbAcCtrlInfo
 * that holds the common info, digest, controller stat and sub device records. The on/off state of
 * those records drives the attribute value, the offered swipe actions and the status texts, while
 * the stat's brand code decides whether the controller counts as configured. Sub devices are
 * wrapped as McbSubCtrlAirconSlave objects on demand, each combining the parent's info with a
 * locally stored show-on-home flag and the parent's brand and model codes. Commands go through
 * CenterCtrlInfo JNI calls keyed by this device's handle, and their raw results are mapped by
 * KitRs.clibRsMap.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.centercontroller.data.McbSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.impl.AcCtrlDetailInfoImpl;
import com.galmevo.centercontroller.impl.AcCtrlDevSettingImpl;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

/**
 * Macbee slave for the air conditioner center controller.
 */
public class McbAcCtrlSlave extends MacbeeSlave implements AbsAcCtrlDev {

    /**
     * Supplied at construction, and every getter null-checks it and falls back to null, 0 or false
     * when it is absent.
     */
    private McbAcCtrlInfo mInfo;
    /**
     * Reused across getSwipeActions calls, so each branch there sets or clears every bit it owns
     * instead of starting from a fresh set.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Created lazily on first request and then cached.
     */
    private DetailInfoInterface mDevInfoImpl;
    private DefaultDevSettingImpl mDevSettingImpl;

    public McbAcCtrlSlave(McbAcCtrlInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is missing.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }

    @Override
    protected ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_AC_CTRL;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.ctrl_dev_icon_in_gw;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ctrl_colorful_dev_ic;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ctrl_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.ctrl_dev_name;
    }

    /**
     * Because isAllSubCtrlDevOpen returns true for an absent or empty device list, a controller
     * with no sub devices reports 0x9000, the same value as all on.
     */
    @Override
    public int getDevAttr() {
        // All on, all off, or a mix of both
        return isAllSubCtrlDevOpen(true) ? 0x9000 : (isAllSubCtrlDevOpen(false) ? 0xA000 : 0xC000);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fm, int actionType, int extra) {
        // Both 1 and 0x1000 switch every sub device on, 2 and 0x2000 switch them all off, and
        // 0x8000 applies policy 1 to the whole group; any other action type returns -2 without
        // sending anything.
        switch (actionType) {
            case 1:
            case 0x1000:
                return ctrlAllDevOnOff(true);
            case 2:
            case 0x2000:
                return ctrlAllDevOnOff(false);
            case 0x8000:
                return ctrlAllDevPolicy((byte) 1);
            default:

        }

        return -2;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // An offline or brand-less controller offers only action 17, which doSwipeAction hands to
        // the superclass; 14, 15 and 16 are cleared.
        if (!isOnline() || !isSetBrandCode()) {
            mSwipeBitSet.clear(14);
            mSwipeBitSet.clear(15);
            mSwipeBitSet.clear(16);
            mSwipeBitSet.set(17);
            return mSwipeBitSet;
        }

        // When all are on, drop the turn-on-all action.
        // When all are off, only the turn-on-all action is offered.
        // Otherwise, can perform all operations.
        if (isAllSubCtrlDevOpen(true)) {
            mSwipeBitSet.clear(14);
            mSwipeBitSet.set(15);
            mSwipeBitSet.set(16);
        } else if (isAllSubCtrlDevOpen(false)) {
            mSwipeBitSet.set(14);
            mSwipeBitSet.clear(15);
            mSwipeBitSet.clear(16);
        } else {
            mSwipeBitSet.set(14);
            mSwipeBitSet.set(15);
            mSwipeBitSet.set(16);
        }

        // Action 17 is offered in every online, brand-set state as well.
        mSwipeBitSet.set(17);

        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fm, int actionId) {
        // 14 turns all sub devices on, 15 turns them off and 16 applies policy 1; the command's
        // result code is discarded and 0 is returned, while any other id goes to the superclass.
        switch (actionId) {
            case 14:
                ctrlAllDevOnOff(true);
                break;
            case 15:
                ctrlAllDevOnOff(false);
                break;
            case 16:
                ctrlAllDevPolicy((byte) 1);
                break;
            default:
                return super.doSwipeAction(fm, actionId);

        }

        return 0;
    }

    @Override
    public int getMajorColorRid() {
        // Uses the common status colour when one applies, otherwise the default main colour.
        int resid = getCommDevStatusRes(true);
        return resid == 0 ? R.color.comm_main : resid;
    }

    @Override
    @NonNull
    public CharSequence getShortDesc() {
        // A nonzero short status string replaces the device-count text entirely.
        int descResid = getShortDevStatusRes(false);

        SpannableStringBuilder desc = new SpannableStringBuilder();
        if (descResid != 0) {
            desc.append(ThemeManager.getString(descResid));
        } else {
            if (mInfo != null) {
                if (isSetBrandCode()) {
                    // For example, with three sub device records the text is "3" followed by the
                    // unit string.
                    int devsNum = getClibAcCtrlDevs() == null ? 0 : getClibAcCtrlDevs().length;
                    desc.append(devsNum + ThemeManager.getString(R.string.ctrl_sub_dev_num_unit));
                }
            }

            // The string is empty, fill it in with the default value
            if (desc.toString().isEmpty()) {
                desc.append(ThemeManager.getString(R.string.ctrl_no_set_type));
            }
        }
        // Colours the whole text with the colour from getShortDevStatusRes(true), not with
        // getMajorColorRid.
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))),
                0, desc.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return desc;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();

        // A nonzero common status string replaces both the count and the brand text.
        int descResid = getCommDevStatusRes(false);
        if (descResid != 0) {
            desc.append(ThemeManager.getString(descResid));
        } else {
            if (mInfo != null) {
                if (isSetBrandCode()) {
                    int devsNum = getClibAcCtrlDevs() == null ? 0 : getClibAcCtrlDevs().length;
                    // The trailing space separates the count from the brand text appended below.
                    desc.append(devsNum + ThemeManager.getString(R.string.ctrl_sub_dev_num_unit) + " ");
                    if (mInfo.mStat != null) {
                        if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                            // A DAJIN brand whose model code matches neither DAJIN constant adds
                            // no type text, leaving only the count and the space.
                            if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                                desc.append(ThemeManager.getString(R.string.ctrl_type_old_dajin));
                            } else if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW) {
                                desc.append(ThemeManager.getString(R.string.ctrl_type_new_dajin));
                            }
                        } else if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                            desc.append(ThemeManager.getString(R.string.ctrl_type_geli));
                        } else if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                            desc.append(ThemeManager.getString(R.string.ctrl_type_dongzhi));
                        }
                    }
                }
            }
            // The string is empty, fill it in with the default value
            if (desc.toString().isEmpty()) {
                desc.append(ThemeManager.getString(R.string.ctrl_no_set_type));
            }
        }

        // Colours the whole text with getMajorColorRid, which falls back to the main colour when
        // no status colour applies.
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, desc.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return desc;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean fromClick) {
        // The bundle carries this device's handle under "bf.k.handle" and a true flag under
        // "bf.k.st" for whichever fragment is opened.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);

        // Only a click can route to the brand selection page; a non-click call always opens the
        // tab page and returns false.
        if (fromClick) {
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            UserAnalysisAgent.Dev.camera(context);

            // If the brand is not set, jump to the selection page
            if (!isSetBrandCode()) {
                SimpleActivity.startFragmentSingleTop(context, AcCtrlSelectTypeFragment.class, bundle);
            } else {
                ShareData.sExtDataManager.forceQueryDict(mInfo);
                SimpleActivity.startFragmentSingleTop(context, AcCtrlTabFragment.class, bundle);
            }
        } else {
            SimpleActivity.startFragmentSingleTop(context, AcCtrlTabFragment.class, bundle);
        }
        // Returns whether the call came from a click.
        return fromClick;
    }

    @Override
    public String branchId() {
        // Unbound slaves are grouped under the unbound-slave branch instead of AcCtrlBranchDev.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : AcCtrlBranchDev.sBranchId;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new AcCtrlDevSettingImpl();
        }
        // The handle is reassigned on every call, so the cached instance always carries the
        // current getHandle().
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.CENTER_CONTROL;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mDevInfoImpl == null) {
            // Built once with this slave and reused on later calls.
            mDevInfoImpl = new AcCtrlDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }

    @Override
    public ClibAcCtrlStat getAcCtrlStat() {
        if (mInfo != null) {
            return mInfo.mStat;
        }

        return null;
    }

    @Override
    public boolean isSetBrandCode() {
        if (getAcCtrlStat() != null) {
            byte brandCode = getAcCtrlStat().getBrandCode();
            // Only these three brand codes count as configured; any other value, or a missing
            // stat, means no brand is set.
            return brandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN
                    || brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI
                    || brandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI;
        }
        return false;
    }

    @Override
    public List<BaseDev> getSubCtrlDevs() {
        // Returns null, not an empty list, when there are no sub devices, and each call builds new
        // wrapper objects, so results from separate calls are distinct instances.
        if (mInfo != null && mInfo.mDevs != null && mInfo.mDevs.length > 0) {
            List<BaseDev> subCtrlAirconSlaves = new ArrayList<>();
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                subCtrlAirconSlaves.add(getSubCtrlAirconDev(mDev));
            }
            return subCtrlAirconSlaves;
        }
        return null;
    }

    @Override
    public BaseDev getSubCtrlDevById(byte id) {
        if (mInfo != null && mInfo.mDevs != null && mInfo.mDevs.length > 0) {
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                // The first record with a matching id wins, and null is returned when none
                // matches.
                if (mDev.getId() == id) {
                    return getSubCtrlAirconDev(mDev);
                }
            }
        }
        return null;
    }

    @NonNull
    private McbSubCtrlAirconSlave getSubCtrlAirconDev(ClibAcCtrlDev mDev) {
        // Each wrapper gets the parent's digest, a clone of the common info and the raw sub device
        // record.
        McbSubCtrlAirconInfo subCtrlAirconInfo = new McbSubCtrlAirconInfo();
        subCtrlAirconInfo.mDigest = getDigest();
        try {
            subCtrlAirconInfo.mCommonInfo = mInfo.mCommonInfo.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning throws, the stack trace is printed and the wrapper's common info is left
            // unset.
            e.printStackTrace();
        }

        // The record is the same object held in mInfo.mDevs, so the show-on-home change below is
        // also written into the parent's array element.
        subCtrlAirconInfo.mDev = mDev;

        // Query the data item stored locally.
        SubCtrlDevDataHelper.SubCtrlDevDataItem dbItem = SubCtrlDevDataHelper.getHelper()
                .queryItem(getSn(), mDev.mId);

        // May not have data items.
        if (dbItem != null && dbItem.isShowMain) {
            // The stored item can only turn the flag on here; a missing item or a stored false
            // leaves whatever value the record already holds.
            subCtrlAirconInfo.mDev.mIsShowMain = true;
        }

        // Brand and model codes are copied only when a stat exists; otherwise the wrapper keeps
        // its default values.
        if (mInfo.mStat != null) {
            subCtrlAirconInfo.mBrandCode = mInfo.mStat.mBrandCode;
            subCtrlAirconInfo.mModeCode = mInfo.mStat.mModeCode;
        }

        return new McbSubCtrlAirconSlave(subCtrlAirconInfo);
    }

    @Override
    public List<DevUiInterface> getDevUIInterface() {
        List<DevUiInterface> result = super.getDevUIInterface();
        // Sub devices are added after the superclass entries, only while the info is active and
        // only those flagged to show on the home page.
        if (mInfo != null && mInfo.isActive() && mInfo.mDevs != null && mInfo.mDevs.length > 0) {
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                McbSubCtrlAirconSlave subCtrlAirconDev = getSubCtrlAirconDev(mDev);
                if (subCtrlAirconDev.getIsShowMain()) {
                    result.add(subCtrlAirconDev);
                }
            }
        }
        return result;
    }

    @Override
    public boolean isAllSubCtrlDevOpen(boolean open) {
        // With records on, on, off, open=true fails at the third record and open=false at the
        // first; an absent or empty list returns true for both values, and getDevAttr and
        // getSwipeActions test true first, so that case lands in their all-on branch.
        if (mInfo != null && mInfo.mDevs != null) {
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                if (mDev.isOnOff() != open) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public ClibAcCtrlDev[] getClibAcCtrlDevs() {
        if (mInfo != null && mInfo.mDevs != null) {
            return mInfo.mDevs;
        }
        return null;
    }

    @Override
    public int ctrlPolicyParam(byte policyId, byte policyParam) {
        // Each control call passes the raw JNI result through KitRs.clibRsMap before returning it.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicyParam(getHandle(), policyId, policyParam));
    }

    @Override
    public int ctrlAcCode(byte targetId, byte action) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlAcCode(getHandle(), targetId, action));
    }

    @Override
    public int ctrlAllDevOnOff(boolean power) {
        // Address 0 targets all sub devices
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlOnOff(getHandle(), (byte) 0, power));
    }

    @Override
    public int ctrlAllDevPolicy(byte policyId) {
        // Address 0 again, so the policy applies to every sub device.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicy(getHandle(), (byte) 0, policyId));
    }
}
