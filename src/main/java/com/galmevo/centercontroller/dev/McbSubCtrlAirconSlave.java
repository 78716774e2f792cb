/*
 * Represents one air conditioner attached to a center controller sub-box as a gateway slave, built
 * from a McbSubCtrlAirconInfo whose mDev status object is kept as mStat. Getters read mStat and
 * the info's brand and mode codes, normalize mode, temperature and wind per brand, and fall back
 * to defaults when either object is missing. Setters send commands through CenterCtrlInfo native
 * calls addressed by the device handle and the sub-device id, while the changeLocal methods update
 * mStat at once so the UI reacts before the device reports back. Card text, swipe actions,
 * shortcut and timer helpers are all built from this same state, and bound slaves are grouped
 * under the branch id that SubCtrlAirconBranchDev declares.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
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
import com.galmevo.centercontroller.data.McbSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
import com.galmevo.centercontroller.impl.SubCtrlDevShortcutPowerImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerExtraImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerParser;
import com.galmevo.centercontroller.ui.SubCtrlTabFragment;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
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
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子设备空调
 */
public class McbSubCtrlAirconSlave extends MacbeeSlave implements ShortcutPowerInterface,
        TimerDev, AcCtrlInterface, AbsSubCtrlDev {
    // 子盒空调的定时器
    private static TimerExtraInterface sTimerExtraImpl;

    /**
     * Status of this sub air conditioner, taken from mInfo.mDev at construction; null when the
     * info is null, in which case most getters below return defaults, and every set method needs
     * it to be non-null.
     */
    private ClibAcCtrlDev mStat;
    private McbSubCtrlAirconInfo mInfo;
    /**
     * Reused by getSwipeActions on every call, so a bit stays set until that method clears it
     * again.
     */
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();

    public McbSubCtrlAirconSlave(DevInfoInterface dev) {
        super(dev);
        // The cast requires the device info to be a McbSubCtrlAirconInfo; a null dev leaves both
        // mInfo and mStat null.
        mInfo = (McbSubCtrlAirconInfo) dev;
        if (mInfo != null) {
            mStat = mInfo.mDev;
        }
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        // Null when there is no info.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when the info or its common part is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.getMasterHandle() : 0;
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
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getDevAttr() {
        // Attribute 1 means powered on and 2 means off; ctrlDevAttr accepts the same numbers as
        // action tags.
        return isPowerOn() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment bf, int actionTag, int subActionTag) {
        // Unknown action tags return -1 and change nothing.
        int ret = -1;
        switch (actionTag) {
            case 1:
                ret = setPower(true);
                // The local state is flipped right after the command whatever its result, so the
                // UI shows the new state before the device confirms it.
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
        // Power actions (12 on, 13 off, 16 energy policy) are offered only while online. Action
        // 17, the name edit, is set every time. Bits persist in mSwipeBitSet between calls, so
        // each path clears the power actions it does not offer.
        if (isOnline()) {
            // 更新开关的动作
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
            // 离线状态下不显示开关动作
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
            mSwipeBitSet.clear(16);
        }
        // 自定义名称的开关总是显示
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment baseFragment, int action) {
        // These actions match the bits from getSwipeActions: 12 powers on, 13 powers off, 16 sends
        // energy policy 1, and 17 opens the name editor; any other action goes to the parent
        // class.
        switch (action) {
            case 12:
                return setPower(true);

            case 13:
                return setPower(false);

            case 16:
                return setEnergy((byte) 1);

            case 17:
                // Opening the dialog is all that action 17 does here, so it returns 0 at once; the
                // name is saved later from the dialog's click handler.
                SwipeItemHelper.getInstance().showCustomSwipeEditDialog(baseFragment,
                        getHandle(), new OnDefaultSwipeEditListener() {

                            @Override
                            public List<SwipeEditItem> getEditItems(final int handle) {
                                List<SwipeEditItem> items = new ArrayList<SwipeEditItem>();
                                // Offline devices get an empty item list, so the editor offers no
                                // rename entry.
                                if (isOnline()) {
                                    items.add(buildModifyName(handle).setOnClickListener(
                                            new SwipeEditItem.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(
                                                        @NonNull BaseFragment baseFragment,
                                                        @NonNull BaseDev baseDev) {
                                                    DialogFactory.showModifyNameDialog(
                                                            baseFragment,
                                                            "",
                                                            ThemeManager
                                                                    .getString(R.string.bsvw_name_desc),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The dialog hands the entered name back as the
                                                                    // clicked view's tag.
                                                                    String newName = (String) v
                                                                            .getTag();
                                                                    // An empty name is rejected with an alert and
                                                                    // nothing is stored; otherwise the name is written
                                                                    // to the shared dictionary under the device serial
                                                                    // and a dictionary id derived from mStat.mId, tied
                                                                    // to the handle's reset number.
                                                                    if (SysUtils.Text.isEmpty(newName)) {
                                                                        AlertToast
                                                                                .showAlert(
                                                                                        baseFragment,
                                                                                        ThemeManager
                                                                                                .getString(R.string.bsvw_name_not_empty));
                                                                    } else {
                                                                        // 将名称缓存在字典中
                                                                        int ret = ShareData.sExtDataManager
                                                                                .setDictValue(
                                                                                        baseDev.getSn(),
                                                                                        ClibAcCtrlDev.getDictId(mStat.mId),
                                                                                        newName,
                                                                                        UiUtils.Dev.getDevResetNum(handle));
                                                                        // The return code of the dictionary write is only
                                                                        // logged, never shown to the user.
                                                                        Log.Fragment.d("save user name to dict, user_id = %d, name = %s, ret = %d.",
                                                                                mStat.mId,
                                                                                newName, ret);
                                                                    }
                                                                }
                                                            });
                                                }
                                            }));
                                }
                                return items;
                            }
                        });
                return 0;
            default:
                break;
        }
        return super.doSwipeAction(baseFragment, action);
    }

    /*****************************************************************************************************
     *                                                                                                   *
     *                                      实体卡片的显示                                                  *
     *                                                                                                   *
     *****************************************************************************************************/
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
        // The nickname is resolved by the status object from the device serial; null when there is
        // no status.
        return mStat != null ? mStat.getIdName(getSn()) : null;
    }

    @Override
    public int getMajorColorRid() {
        int commRid = getCommDevStatusRes(true);
        // A nonzero common status color takes precedence; otherwise the main color is used.
        return commRid != 0 ? commRid : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A nonzero common status string replaces the air conditioner description; with no such
        // status the text is built from power, validated mode, brand-converted temperature and
        // room temperature, or falls back to the online label when info or status is missing.
        int resid = getCommDevStatusRes(false);
        if (resid == 0) {
            if (mInfo != null && mStat != null) {
                // 生成空调描述
                ssb.append(ClibAcCtrlDev.buildItemStatDesc(mStat.isOnOff(), getMode(),
                        getTemp(), mStat != null ? mStat.mRoomTemp : 0, false));

            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            ssb.append(ThemeManager.getString(resid));
        }

        // The whole text, whatever its source, is colored with getMajorColorRid.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context ctx) {
        if (isOnline() && mInfo != null && mStat != null) {
            // Only room temperature is shown; humidity is passed as 0.
            return CommAirconModule.generateRoomTempHum(mStat.mRoomTemp, 0);
        }

        return null;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean backStack) {
        // Navigation happens only when backStack is true; otherwise nothing opens and false is
        // returned.
        if (backStack) {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle", getHandle());
            // The sub-device id tells the tab fragment which unit to show; 0 is sent when there is
            // no status.
            args.putByte("ac.k.subctrl.id",
                    mStat != null ? mStat.getId() : 0);
            args.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(ctx, SubCtrlTabFragment.class.getName(), args);

            return true;
        }

        return false;
    }

    /*****************************************************************************************************
     *                                                                                                   *
     *                                   BaseDev && BaseBranchDev实现                                      *
     *                                                                                                   *
     *****************************************************************************************************/
    @Override
    public String branchId() {
        // Unbound slaves go to the unbind branch; every other one returns the same id that
        // SubCtrlAirconBranchDev declares as sBranchId.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }

        return "branch.AbsSubCtrlDev";
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.CENTER_CONTROL;
    }

    /*****************************************************************************************************
     *                                                                                                   *
     *                                      *AcCtrlInterface实现                                          *
     *                                                                                                   *
     *****************************************************************************************************/

    public boolean isPowerOn() {
        // Reads through mInfo.mDev rather than mStat, and is false whenever either the info or its
        // status is missing.
        return mInfo != null && mInfo.mDev != null && mInfo.mDev.isOnOff();
    }

    @Override
    public int setPower(boolean on) {
        // Each command is addressed by the device handle plus the sub-device id mStat.mId, and the
        // native return code is mapped by KitRs.clibRsMap; only the command is sent, and local
        // state is left to the changeLocal methods.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlOnOff(getHandle(), mStat.mId, on));
    }

    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlMode(getHandle(), mStat.mId, mode));
    }

    @Override
    public int setTemp(byte celsius) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlTemp(getHandle(), mStat.mId, celsius));
    }

    @Override
    public int setWind(byte windSpeed) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlWind(getHandle(), mStat.mId, windSpeed));
    }

    @Override
    public int setEnergy(byte energy) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicy(getHandle(), mStat.mId, energy));
    }

    @Override
    public int setWindDirect(byte index) {
        return 0;
    }

    @Override
    public void changeLocalPower(boolean on) {
        // 立即修改本地变量，让UI立即起反应，同时发送命令给从机等待回报
        if (mStat != null) {
            mStat.setOnOff(on);
        }
    }

    @Override
    public void changeLocalTemp(byte temp) {
        // 立即修改本地变量，让UI立即起反应，同时发送命令给从机等待回报
        if (mStat != null) {
            mStat.setTemp(temp);
        }
    }

    @Override
    public void changeLocalMode(byte mode) {
        // 立即修改本地变量，让UI立即起反应，同时发送命令给从机等待回报
        if (mStat != null) {
            mStat.setMode(mode);
        }
    }

    @Override
    public void changeLocalWind(byte wind) {
        // 立即修改本地变量，让UI立即起反应，同时发送命令给从机等待回报
        if (mStat != null) {
            mStat.setWind(wind);
        }
    }

    @Override
    public void changeNextPower() {
        // Toggles only the local state; no command is sent to the device.
        changeLocalPower(!getPower());
    }

    @Override
    public void changeNextMode() {
        // Steps from getMode, which is already validated and defaults to 1; the TYPE_BRAND_GELI
        // brand accepts 1 to 5, others 1 to 4, and anything beyond wraps to 1, so a non-GELI unit
        // in mode 4 steps to 5, which is out of range and becomes 1. This method needs mInfo to be
        // non-null.
        byte mode = (byte) (getMode() + 1);

        // 因为格力与其他品牌定义区间不一样，所以要特别处理一下
        if (!((mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI && mode <= 5 && mode >= 1) ||
                (mInfo.mBrandCode != ClibAcCtrlStat.TYPE_BRAND_GELI && mode <= 4 && mode >= 1))) {
            mode = 1;
        }

        changeLocalMode(mode);
    }

    @Override
    public void changeNextWind() {
        // Starts from getWind, which has already clamped the stored value per brand and mode code.
        byte nextWind = (byte) (getWind() + 1);

        if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            // In the old DAJIN mode only speeds 1 and 5 are used: from 1 the next value 2 is
            // raised to 5, and from 5 the next value 6 wraps back to 1.
            if (mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                if (nextWind > 5) {
                    nextWind = 1;
                } else if (nextWind > 1){
                    nextWind = 5;
                }
            } else if (mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW) {
                // New-mode DAJIN units cycle 0 to 5, so 5 steps to 6 and wraps to 0.
                if (nextWind < 0 || nextWind > 5) {
                    nextWind = 0;
                }
            }

        } else if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            // GELI units cycle 0 to 5 the same way.
            if (nextWind < 0 || nextWind > 5) {
                nextWind = 0;
            }

        } else if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            // DONGZHI units cycle 0 to 3 whatever their mode code, while getWind clamps to 0 to 3
            // only for TYPE_MODE_DONGZHI.
            if (nextWind < 0 || nextWind > 3) {
                nextWind = 0;
            }
        }

        // Other brands, and DAJIN with any other mode code, get the incremented value with no
        // bound applied.
        changeLocalWind(nextWind);

    }

    @Override
    public boolean getPower() {
        return mStat != null && mStat.isOnOff();
    }

    @Override
    public byte getMode() {
        // Mode 1 is the fallback when info or status is missing; otherwise the stored mode is
        // checked against the brand by AcCtrlUtilHelper.
        byte mode = 1;
        if (mInfo != null && mStat != null) {
            mode = AcCtrlUtilHelper.getModeValid(mStat.getMode(), mInfo.mBrandCode);
        }

        return mode;
    }

    @Override
    public float getTemp() {
        // 16.0 is the fallback; otherwise the stored value is converted per brand by
        // AcCtrlUtilHelper.tempToLocal.
        float temp = 16.0F;
        if (mInfo != null && mStat != null) {
            temp = AcCtrlUtilHelper.tempToLocal(mStat.getTemp(), mInfo.mBrandCode);
        }
        return temp;
    }

    @Override
    public byte getWind() {
        byte wind = mStat != null ? mStat.getWind() : 0;
        byte result = wind;

        // Old-mode DAJIN values collapse to two speeds: above 5 gives 5, below 5 gives 1, and
        // exactly 5 stays 5.
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN
                && mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
            // 大金品牌（老模式）：如果 > 5 : 返回5；如果< 5 : 返回1;
            if (wind > 5) {
                result = 5;
            } else if (wind < 5) {
                result = 1;
            }

        } else if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI
                && mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DONGZHI) {
            // 东芝品牌：值限定在 0~3
            if (wind > 3) {
                result = 3;
            } else if (wind < 0) {
                result = 0;
            }
        } else {
            // 其他品牌：值限定在 0~5
            if (wind < 0) {
                result = 0;
            } else if (wind > 5) {
                // For example a stored 7 reads as 5 and a stored -1 reads as 0.
                result = 5;
            }
        }

        return result;
    }

    @Override
    public byte getRoomTemp() {

        return mStat != null ? mStat.getRoomTemp() : 0;
    }

    @Override
    public String parseModeDesc() {
        return ClibAcCtrlDev.parseModeDesc(getMode());
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Null when there is no status or no timer info.
        if (null == mStat || null == mStat.mTimerInfo) {
            return null;
        }
        // Handle and id are stamped onto the timer info on every call, so the returned object
        // carries the current device address.
        mStat.mTimerInfo.setDevHandle(getHandle());
        mStat.mTimerInfo.setDevId(getId());
        return mStat.mTimerInfo;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // One extra-timer helper is shared by every instance of this class and created lazily
        // under the class lock.
        if (sTimerExtraImpl == null) {
            synchronized (McbSubCtrlAirconSlave.class) {
                if (sTimerExtraImpl == null) {
                    sTimerExtraImpl = new SubCtrlDevTimerExtraImpl();
                }
            }
        }

        // 更新handle
        sTimerExtraImpl.setHandle(getHandle());
        // Because the instance is shared, its handle is overwritten on each call and reflects
        // whichever device asked last, so the returned object should be used before another device
        // calls this method.
        return sTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call.
        return new SubCtrlDevTimerParser();
    }

    /*****************************************************************************************************
     *                                                                                                   *
     *                                    ShortcutPowerInterface实现                                        *
     *                                                                                                   *
     *****************************************************************************************************/

    /**
     * 获取快捷键实现者
     */
    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new helper wrapping this single device is built per call, whereas the branch device
        // passes its whole child list.
        return new SubCtrlDevShortcutPowerImpl(this);
    }

    @Nullable
    @Override
    public ClibShortcutPower getShortcutPower() {
        return mStat != null ? mStat.getShortCutPower() : null;
    }

    @Override
    public byte getId() {
        return mStat != null ? mStat.getId() : 0;
    }

    @Override
    public boolean getIsShowMain() {
        return mStat != null ? mStat.mIsShowMain : false;
    }

    @Override
    public void setIsShowMain(boolean show) {
        if (mStat != null) {
            mStat.mIsShowMain = show;
        }
    }

    @Override
    public boolean isSupportShortcutPower() {
        // Shortcut power is supported exactly when a status object exists.
        return mStat != null;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ctrl_sub_colorful_dev_ic;
    }

    @Nullable
    @Override
    public int[] getModeIconRids() {
        int[] iconRids = null;
        // No icons while offline or powered off; null is returned then.
        if (isOnline() && isPowerOn()) {
            iconRids = ClibAcCtrlDev.parseModeIcon(getMode());
        }

        return iconRids;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // A nonzero short status string replaces the temperature or power-off text.
        int resid = getShortDevStatusRes(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (resid == 0) {
            // The temperature shows no decimals when whole and one otherwise, for example 26.0
            // gives 0 decimals and 26.5 gives 1.
            if (getPower()) {
                // 开机，显示温度
                ssb.append(UiUtils.TempHum.getCentTempDesc(getTemp(),
                        (getTemp() % 1 == 0) ? 0 : 1));
            } else {
                // 否则显示关机
                ssb.append(AcUiUtil.parsePowerDesc(false));
            }

        } else {
            ssb.append(ThemeManager.getString(resid));
        }

        // The color comes from the short status resource alone, with no fallback color as in
        // getMajorDesc.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
