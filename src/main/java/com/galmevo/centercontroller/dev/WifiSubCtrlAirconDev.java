/*
 * Wraps one air-conditioner sub-device of a centre controller as a Wi-Fi device object. The object
 * is built from a WifiSubCtrlAirconInfo and caches its ClibAcCtrlDev status as mStat. Getters read
 * that cached status and clamp or convert it per brand, with fixed defaults when it is absent.
 * Control calls go to native CenterCtrlInfo functions keyed by the gateway handle plus the
 * sub-device id, and the changeLocal methods only edit the cached status. Swipe actions, timers,
 * shortcut power and the main-list flag are all served from the same status object.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.WifiSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
import com.galmevo.centercontroller.impl.SubCtrlDevShortcutPowerImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerExtraImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerParser;
import com.galmevo.centercontroller.ui.SubCtrlTabFragment;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiSubCtrlAirconDev extends WifiDev implements ShortcutPowerInterface, TimerDev, AcCtrlInterface, AbsSubCtrlDev {
    /**
     * Reused on every getSwipeActions call, so that method explicitly clears the bits it does not
     * want rather than starting from an empty set.
     */
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Cast directly from the constructor argument: a null argument gives a null field, while any
     * other DevInfoInterface type throws ClassCastException.
     */
    private WifiSubCtrlAirconInfo mInfo;
    /**
     * Taken from mInfo.mDev once in the constructor; many methods fall back to defaults when it is
     * null.
     */
    private ClibAcCtrlDev mStat;

    /**
     * Static, so one instance is shared by every sub-device object of this class.
     */
    private static TimerExtraInterface sTimerExtraImpl;

    public WifiSubCtrlAirconDev(DevInfoInterface dii) {
        super(dii);
        mInfo = (WifiSubCtrlAirconInfo) dii;
        mStat = mInfo != null ? mInfo.mDev : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return null;
    }

    @Override
    public String branchId() {
        // Constant branch key shared by all sub-device objects, whatever their handle.
        return "branch.AbsSubCtrlDev";
    }

    @Override
    public int setWindDirect(byte windDirect) {
        return 0;
    }

    @Override
    public int getDevAttr() {
        // Reports 2 when the cached status says powered on and 1 otherwise, including when no
        // status is loaded.
        return isPowerOn() ?
                2 : 1;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment curFrag, int id, int val) {
        // Any id other than 1 or 2 leaves ret at -1 and sends nothing.
        int ret = -1;
        switch (id) {
            case 1:
                // The command is sent first and the cached power is then flipped straight away, so
                // the UI shows the new state before any status refresh arrives.
                ret = setPower(true);
                changeLocalPower(true);
                break;
            case 2:
                ret = setPower(false);
                changeLocalPower(false);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Bits 12, 13, 16 and 17 match the cases in doSwipeAction: 12 power on, 13 power off, 16
        // energy policy, 17 edit dialog.
        if (isOnline()) {
            // Online and on offers power-off and energy; online and off offers only power-on;
            // offline offers none of the three.
            if (getPower()) {
                mSwipeBitSet.set(13);
                mSwipeBitSet.set(16);
                mSwipeBitSet.clear(12);
            } else {
                mSwipeBitSet.set(12);
                mSwipeBitSet.clear(13);
                mSwipeBitSet.clear(16);
            }
        } else {
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
            mSwipeBitSet.clear(16);
        }
        // The edit action is offered in every state, even offline.
        mSwipeBitSet.set(17);

        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment curFrag, int id) {
        switch (id) {
            case 12:
                return setPower(true);
            case 13:
                return setPower(false);
            case 16:
                // Sends policy value 1 through setEnergy; the cached status is not changed here.
                return setEnergy((byte) 1);
            case 17:
                // Returns 0 as soon as the dialog is requested; the rename itself happens later in
                // the click callbacks.
                SwipeItemHelper.getInstance().showCustomSwipeEditDialog(
                        curFrag,
                        getHandle(),
                        new OnDefaultSwipeEditListener() {
                            @Override
                            public List<SwipeEditItem> getEditItems(final int devHandle) {
                                // Offline the list stays empty, so the dialog has no rename entry.
                                List<SwipeEditItem> itemList = new ArrayList<>();
                                if (isOnline()) {
                                    itemList.add(
                                            buildModifyName(devHandle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(@NonNull final BaseFragment fragment, @NonNull final BaseDev dev) {
                                                    DialogFactory.showModifyNameDialog(
                                                            fragment,
                                                            "",
                                                            ThemeManager.getString(R.string.bsvw_name_desc),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The dialog delivers the typed name in the view's
                                                                    // tag.
                                                                    String name = (String) v.getTag();
                                                                    // An empty name only shows a warning and keeps the
                                                                    // old name.
                                                                    if (SysUtils.Text.isEmpty(name)) {
                                                                        AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                                        return;
                                                                    }
                                                                    // 保存用户设置的名称
                                                                    int ret = ShareData.sExtDataManager.setDictValue(dev.getSn(), ClibAcCtrlDev.getDictId(mStat.mId), name, UiUtils.Dev.getDevResetNum(devHandle));
                                                                    Log.Fragment.d("save user name to dict, user_id = %d, name = %s, ret = %d.",
                                                                            mStat.mId, name, ret);
                                                                }
                                                            }
                                                    );
                                                }
                                            })
                                    );
                                }
                                return itemList;
                            }
                        }
                );
                return 0;
            default:
                return super.doSwipeAction(curFrag, id);
        }
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ctrl_sub_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.ctrl_sub_dev_name;
    }

    @Override
    public String getNickName() {
        // The nickname depends on both the cached status and the device serial; null when no
        // status is loaded.
        return mStat != null ? mStat.getIdName(getSn()) : null;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero resource from getCommDevStatusRes(true) means a common status colour applies;
        // zero falls back to the main colour.
        int res = getCommDevStatusRes(true);
        return res != 0 ? res : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Zero means no common status message applies, so the air-conditioner state is described
        // instead.
        int stausRes = getCommDevStatusRes(false);
        if(stausRes == 0) {
            // Without status data the text just reads as online.
            if (mInfo == null || mStat == null) {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }else {
                // Builds the summary from cached power, brand-validated mode, brand-converted
                // temperature and room temperature.
                ssb.append(ClibAcCtrlDev.buildItemStatDesc(
                        mStat.isOnOff(),
                        getMode(),
                        getTemp(),
                        (mStat != null) ? (int) mStat.mRoomTemp : 0,
                        false));
            }

        } else {
            ssb.append(ThemeManager.getString(stausRes));
        }

        // The whole text gets one colour, the same one getMajorColorRid returns.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // 室温显示
        return isOnline() && mInfo != null && mStat != null ?
                CommAirconModule.generateRoomTempHum(mStat.mRoomTemp, 0) : null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean oneTimeOnly) {
        // Only the one-time path opens the tab page, passing this device's handle; otherwise
        // nothing opens and false is returned.
        if (oneTimeOnly) {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle", getHandle());
            args.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, SubCtrlTabFragment.class.getName(), args);
            return true;
        }
        return false;
    }

    public boolean isPowerOn() {
        // Reads through mInfo.mDev, whereas getPower reads the mStat reference cached in the
        // constructor.
        return mInfo != null && mInfo.mDev != null &&
                mInfo.mDev.isOnOff();
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.CENTER_CONTROL;
    }
    /////////////////////////////////////////////////////////////////////////////////////
    //////////////AcCtrlInterface////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int setPower(boolean power) {
        // Every set method follows this pattern: a native call with the gateway handle and the
        // sub-device id, mapped to a kit result code. None of them changes the cached status.
        return KitRs.clibRsMap(
                        CenterCtrlInfo.jniCtrlOnOff(
                        getHandle(),
                        mStat.mId,
                        power));
    }
    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(
                    CenterCtrlInfo.jniCtrlMode(getHandle(), mStat.mId, mode));
    }

    @Override
    public int setEnergy(byte energy) {
        return KitRs.clibRsMap(
                CenterCtrlInfo.jniCtrlPolicy(getHandle(), mStat.mId, energy));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(
                CenterCtrlInfo.jniCtrlWind(getHandle(), mStat.mId, wind));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(
                CenterCtrlInfo.jniCtrlTemp(getHandle(), mStat.mId, temp));
    }

    @Override
    public void changeLocalPower(boolean power) {
        // Local-only change, so a following getter reflects it before the next status update;
        // ignored when no status is loaded.
        if (null != mStat) {
            mStat.setOnOff(power);
        }
    }

    @Override
    public void changeNextMode() {
        // GELI cycles through modes 1 to 5 and other brands through 1 to 4. For example, mode 4
        // becomes 5 on GELI but wraps to 1 on other brands.
        byte mode = (byte) (getMode() + 1);
        // Reads mInfo.mBrandCode directly, so mInfo must be set before this is called.
        if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            if (mode < 1 || mode > 5) {
                mode = 1;
            }
        } else {
            if (mode < 1 || mode > 4) {
                mode = 1;
            }
        }
        changeLocalMode(mode);
    }

    @Override
    public void changeNextWind() {
        // Starts from the clamped value returned by getWind, not the raw cached one.
        int wind = getWind() + 1;
        if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            if (mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                // On old DAJIN units getWind returns only 1 or 5, so the next value alternates
                // between them: 1 becomes 2, which becomes 5; 5 becomes 6, which wraps to 1.
                if (wind > 5) {
                    wind = 1;
                } else if (wind > 1) {
                    wind = 5;
                }
            } else if (mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW) {
                // New DAJIN and GELI cycle through 0 to 5, so 5 wraps to 0.
                if (wind < 0 || wind > 5) {
                    wind = 0;
                }
            }
        } else if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            if (wind < 0 || wind > 5) {
                wind = 0;
            }
        } else if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            // DONGZHI cycles through 0 to 3. Other brands get no wrap, so the value simply grows
            // by one.
            if (wind < 0 || wind > 3) {
                wind = 0;
            }
        }
        changeLocalWind((byte) wind);
    }

    @Override
    public void changeNextPower() {
        // Toggles only the cached power; no command is sent.
        changeLocalPower(!getPower());
    }

    @Override
    public void changeLocalTemp(byte temp) {
        if (null != mStat) {
            mStat.setTemp(temp);
        }
    }

    @Override
    public void changeLocalMode(byte mode) {
        if (null != mStat) {
            mStat.setMode(mode);
        }
    }

    @Override
    public void changeLocalWind(byte wind) {
        if (null != mStat) {
            mStat.setWind(wind);
        }
    }

    @Override
    public boolean getPower() {
        return null != mStat && mStat.isOnOff();
    }

    @Override
    public byte getMode() {
        // Defaults to mode 1 when either info or status is missing; otherwise the mode is
        // validated against the brand.
        return null != mInfo && null != mStat ?
                AcCtrlUtilHelper.getModeValid(mStat.getMode(), mInfo.mBrandCode) : (byte) 1;
    }

    @Override
    public float getTemp() {
        // The raw value is converted per brand for display; 16.0 is returned when data is missing.
        return null != mInfo && null != mStat ?
                AcCtrlUtilHelper.tempToLocal(mStat.getTemp(), mInfo.mBrandCode) : 16.0F;
    }

    @Override
    public byte getWind() {
        // Defaults to 0 without status, and that 0 still goes through the brand clamping below.
        byte wind = null != mStat ? mStat.getWind() : 0;
        if (null != mInfo &&
                mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN &&
                mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
            // Old DAJIN reports only 1 or 5: anything above 5 becomes 5, anything below 5 becomes
            // 1. For example, 3 becomes 1.
            if (wind > 5) {
                wind = 5;
            } else if (wind < 5) {
                wind = 1;
            }
        } else if (null != mInfo &&
                mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI &&
                mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DONGZHI) {
            // DONGZHI with its mode code is clamped to 0 to 3; every other case is clamped to 0 to
            // 5.
            if (wind > 3) {
                wind = 3;
            } else if (wind < 0) {
                wind = 0;
            }
        } else {
            if (wind < 0) {
                wind = 0;
            } else if (wind > 5) {
                wind = 5;
            }
        }
        return wind;
    }

    @Override
    public byte getRoomTemp() {
        // Returns the raw byte with no brand conversion, or 0 without status.
        return mStat != null ? mStat.getRoomTemp() : 0;
    }

    @Override
    public String parseModeDesc() {
        return ClibAcCtrlDev.parseModeDesc(getMode());
    }
    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////TimerDev//////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public TimerInterface getTimerInterface() {
        // Null when there is no status or it carries no timer info.
        if (mStat == null ||
                mStat.mTimerInfo == null) {
            return null;
        }
        // The handle and id are written onto the shared timer object on every call, so it always
        // targets this device.
        mStat.mTimerInfo.setDevHandle(getHandle());
        mStat.mTimerInfo.setDevId(getId());
        return mStat.mTimerInfo;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Created lazily with double-checked locking, so all instances receive the same object.
        if (null == sTimerExtraImpl) {
            synchronized (WifiSubCtrlAirconDev.class) {
                if (null == sTimerExtraImpl) {
                    sTimerExtraImpl = new SubCtrlDevTimerExtraImpl();
                }
            }
        }
        // 设置 handle, 保证每次设置的句柄都是最新的
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A fresh parser is returned on every call.
        return new SubCtrlDevTimerParser();
    }
    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////ShortcutPowerInterface////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new wrapper around this device is created on every call.
        return new SubCtrlDevShortcutPowerImpl(this);
    }

    @Nullable
    @Override
    public ClibShortcutPower getShortcutPower() {
        return null != mStat ? mStat.getShortCutPower() : null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        // Support depends only on a status object being loaded, not on whether it actually holds
        // shortcut-power data.
        return null != mStat ;
    }

    @Override
    public byte getId() {
        // Returns 0 when no status is loaded; the timer code stamps this value as the device id.
        return null != mStat ? mStat.getId() : 0;
    }

    @Override
    public void setIsShowMain(boolean isShow) {
        // Stored on the status object, so the flag is dropped when no status is loaded.
        if(mStat != null){
            mStat.mIsShowMain = isShow;
        }
    }

    @Override
    public boolean getIsShowMain() {
        // Reads false when no status is loaded.
        return mStat != null ? mStat.mIsShowMain : false;
    }
}
