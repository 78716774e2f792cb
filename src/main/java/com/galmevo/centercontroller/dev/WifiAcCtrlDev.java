/*
 * Represents a Wi-Fi air-conditioner controller and the indoor units attached to it, all read from
 * one WifiAcCtrlInfo that carries the common Wi-Fi info, the digest, the brand and mode stat, and
 * the array of sub devices. The status text, the swipe actions and the extra list entries are all
 * derived from the brand code and the on/off state of the sub devices. Commands go to native
 * CenterCtrlInfo calls keyed by getHandle(), and KitRs.clibRsMap converts the native result code.
 * Sub devices get a new WifiSubCtrlAirconDev wrapper on each lookup. The settings and detail
 * helpers are created on first use and then cached.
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
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.WifiAcCtrlInfo;
import com.galmevo.centercontroller.data.WifiSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.impl.AcCtrlDetailInfoImpl;
import com.galmevo.centercontroller.impl.AcCtrlDevSettingImpl;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlTabFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: WifiAcCtrlDev</p>
 * <p>Description: 空调控制器</p>
 */
public class WifiAcCtrlDev extends WifiDev implements AbsAcCtrlDev {
    /**
     * May be null; the accessors check for that, and the callers of getSubCtrlAirconDev check it
     * before calling.
     */
    private WifiAcCtrlInfo mInfo;
    /**
     * One instance is reused and returned by every getSwipeActions call, which rewrites bits 14 to
     * 17 each time and leaves any other bits as they were.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private DetailInfoInterface mDevInfoImpl;
    private DefaultDevSettingImpl mDevSettingImpl;

    public WifiAcCtrlDev(WifiAcCtrlInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    /**
     * Bit 17 is set in every state. Bits 14 to 16 are all cleared when the device is offline or
     * has no brand; otherwise the ones not offered are cleared. With no sub devices,
     * isAllSubCtrlDevOpen(true) is true, so only 15 and 16 are
     * added.
     */
    @Override
    public EnhBitSet getSwipeActions() {
        // When some sub devices are on and others off, neither open check holds, so the last
        // branch offers all three actions.
        if (isOnline() && isSetBrandCode()) {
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
        } else {
            mSwipeBitSet.clear(14);
            mSwipeBitSet.clear(15);
            mSwipeBitSet.clear(16);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }


    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Action 14 turns every sub device on, 15 turns them all off and 16 sends policy 1 to all
        // of them. The control result is dropped and 0 is returned. Any other action, including
        // 17, goes to the base class.
        switch (action) {
            case 14:
                ctrlAllDevOnOff(true);
                return 0;
            case 15:
                ctrlAllDevOnOff(false);
                return 0;
            case 16:
                ctrlAllDevPolicy((byte) 1);
                return 0;
            default:
                break;
        }
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int value) {
        // Does nothing here; per-device control goes through the ctrl* methods further down.
        return 0;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ctrl_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.ctrl_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A result of 0 means the base class reported no common status colour, so the default main
        // colour is used.
        int rsId = getCommDevStatusRes(true);
        if (rsId == 0) {
            rsId = R.color.comm_main;
        }
        return rsId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Status text from the base class, such as an offline state, takes precedence over the
        // brand and count text.
        int commStatusRid = getCommDevStatusRes(false);

        if (commStatusRid != 0) {
            builder.append(ThemeManager.getString(commStatusRid));
        } else {
            // 如果已经设置了品牌
            if (mInfo != null && isSetBrandCode()) {
                // A null sub-device array counts as 0. Example: three units on a GELI controller
                // give "3", the unit string, a space and the GELI type label. A DAJIN stat whose
                // mode is neither old nor new adds only the count.
                builder.append((getClibAcCtrlDevs() != null ? getClibAcCtrlDevs().length : 0) +
                        ThemeManager.getString(R.string.ctrl_sub_dev_num_unit) + " ");

                if (mInfo.mStat != null) {
                    if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                        if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                            builder.append(ThemeManager.getString(R.string.ctrl_type_old_dajin));
                        } else if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW) {
                            builder.append(ThemeManager.getString(R.string.ctrl_type_new_dajin));
                        }
                    } else if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                        builder.append(ThemeManager.getString(R.string.ctrl_type_geli));
                    } else if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                        builder.append(ThemeManager.getString(R.string.ctrl_type_dongzhi));
                    }
                }
            }

            // Empty only when mInfo is null or no known brand is set, because the count is always
            // appended otherwise.
            if (builder.toString().isEmpty()) {
                builder.append(ThemeManager.getString(R.string.ctrl_no_set_type));
            }
        }

        // Colours the whole text with the same colour getMajorColorRid picks, so the text and the
        // status colour stay in step.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new AcCtrlDevSettingImpl();
        }
        // The handle is set again on every call because the cached instance is created only once.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean fromCamera) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);
        // Opening from the camera sends a device with no brand to type selection first. Other
        // entry points always open the tab page. The return value just echoes fromCamera.
        if (fromCamera) {
            UserAnalysisAgent.Dev.camera(context);
            if (isSetBrandCode()) {
                SimpleActivity.startFragmentSingleTop(context, AcCtrlTabFragment.class, bundle);
            } else {
                SimpleActivity.startFragmentSingleTop(context, AcCtrlSelectTypeFragment.class, bundle);
            }
        } else {
            SimpleActivity.startFragmentSingleTop(context, AcCtrlTabFragment.class, bundle);
        }
        return fromCamera;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mDevInfoImpl == null) {
            // Built once with this device and reused afterwards.
            mDevInfoImpl = new AcCtrlDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }


    @Override
    public @NonNull
    DevRanks getDevRank() {
        return DevRanks.CENTER_CONTROL;
    }

    @Override
    public ClibAcCtrlStat getAcCtrlStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    @Override
    public boolean isSetBrandCode() {
        if (getAcCtrlStat() != null) {
            // Only the three known brand codes count as set; any other byte value reads as no
            // brand.
            byte brandCode = getAcCtrlStat().getBrandCode();
            if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN ||
                    brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI ||
                    brandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<BaseDev> getSubCtrlDevs() {
        // Builds a new list of new wrappers on each call. It returns null when there is no info or
        // no array, and an empty list for an empty array.
        if (mInfo != null && mInfo.mDevs != null) {
            List<BaseDev> ctrlDevs = new ArrayList<>();
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                ctrlDevs.add(getSubCtrlAirconDev(mDev));
            }
            return ctrlDevs;
        }
        return null;
    }

    @Override
    public boolean isAllSubCtrlDevOpen(boolean onStatus) {
        // With null info, a null array or an empty array, the loop never runs, so the method
        // returns true for both values of onStatus.
        if (mInfo != null && mInfo.mDevs != null) {
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                if (mDev.isOnOff() != onStatus) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public BaseDev getSubCtrlDevById(byte devId) {
        // Returns a new wrapper for the first sub device whose id matches, or null if none
        // matches.
        if (mInfo != null && mInfo.mDevs != null) {
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                if (mDev.getId() == devId) {
                    return getSubCtrlAirconDev(mDev);
                }
            }
        }
        return null;
    }

    @NonNull
    private WifiSubCtrlAirconDev getSubCtrlAirconDev(ClibAcCtrlDev mDev) {
        WifiSubCtrlAirconInfo mAcInfo = new WifiSubCtrlAirconInfo();
        mAcInfo.mDigest = getDigest();
        try {
            mAcInfo.mCommonInfo = mInfo.mCommonInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // This is the same object held in mInfo.mDevs, so setting mIsShowMain below also changes
        // the controller's own entry. Nothing here sets it back to false.
        mAcInfo.mDev = mDev;
        // Stored entries are keyed by the controller serial number and the sub device id.
        SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(getSn(), mDev.mId);
        if (item != null && item.isShowMain) {
            mAcInfo.mDev.mIsShowMain = true;
        }

        // Brand and mode are copied only when a stat exists; otherwise the new info keeps its own
        // values.
        if (mInfo.mStat != null) {
            mAcInfo.mBrandCode = mInfo.mStat.mBrandCode;
            mAcInfo.mModeCode = mInfo.mStat.mModeCode;
        }

        return new WifiSubCtrlAirconDev(mAcInfo);
    }


    @Override
    public List<DevUiInterface> getDevUIInterface() {
        // Adds to the list from the base class. Sub devices are appended only when the info is
        // active and has at least one unit, and only those flagged to show on the main list.
        List<DevUiInterface> uiInterfaces = super.getDevUIInterface();
        if (mInfo != null && mInfo.isActive() && mInfo.mDevs != null && mInfo.mDevs.length > 0) {
            for (ClibAcCtrlDev mDev : mInfo.mDevs) {
                WifiSubCtrlAirconDev subCtrlAirconDev = getSubCtrlAirconDev(mDev);
                if (subCtrlAirconDev.getIsShowMain()) {
                    uiInterfaces.add(subCtrlAirconDev);
                }
            }
        }
        return uiInterfaces;
    }

    @Override
    public ClibAcCtrlDev[] getClibAcCtrlDevs() {
        // Returns the live array held by mInfo, or null.
        return mInfo != null && mInfo.mDevs != null ? mInfo.mDevs : null;
    }

    @Override
    public int ctrlPolicyParam(byte devId, byte param) {
        // Addresses one sub device by its id on this controller's handle. KitRs.clibRsMap converts
        // the native result code before it is returned.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicyParam(getHandle(), devId, param));
    }

    @Override
    public int ctrlAcCode(byte devId, byte code) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlAcCode(getHandle(), devId, code));
    }

    // device id 0 addresses all sub devices
    @Override
    public int ctrlAllDevOnOff(boolean onOff) {
        // The result of the native call is converted by KitRs.clibRsMap; swipe actions 14 and 15
        // call this.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlOnOff(getHandle(), (byte) 0, onOff));
    }

    @Override
    public int ctrlAllDevPolicy(byte policy) {
        // Sends the policy byte to device id 0. Swipe action 16 uses policy 1.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicy(getHandle(), (byte) 0, policy));
    }

    @Override
    public String branchId() {
        // A fixed key that is the same for every instance of this class.
        return "branch.AcCtrlDev";
    }
}
