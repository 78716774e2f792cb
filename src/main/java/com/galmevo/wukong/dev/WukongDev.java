/*
 * Wraps one Wukong infrared controller as an app device. It holds the WukongInfo snapshot passed
 * to the constructor and answers UI, timer, electricity, history, scene, speech, alarm and
 * shortcut queries by reading that snapshot. Commands go out through static native calls keyed by
 * getHandle(), and most wrappers pass the native status through KitRs.clibRsMap. The changeLocal
 * and changeNext methods only edit the cached work state, so the UI can show a change before the
 * device reports back. Helpers for settings, electricity and history are created lazily and get
 * the current handle again on each request, while the timer-extra helper is static and so shared
 * by every instance.
 */
package com.galmevo.wukong.dev;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongLearntKey;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.impl.WukongAlarmInfo;
import com.galmevo.wukong.impl.WukongDetailInfoImpl;
import com.galmevo.wukong.impl.WukongDevSettingImpl;
import com.galmevo.wukong.impl.WukongElecCtrlImpl;
import com.galmevo.wukong.impl.WukongHisRecdParser;
import com.galmevo.wukong.impl.WukongHisRecdUIImpl;
import com.galmevo.wukong.impl.WukongShortcutPowerImpl;
import com.galmevo.wukong.impl.WukongTimerExtraImpl;
import com.galmevo.wukong.impl.WukongTimerParser;
import com.galmevo.wukong.ui.WuKongTabFragment;
import com.galmevo.wukong.ui.WukongDevShortFragment;
import com.galmevo.wukong.ui.match.WukongCodeMatchFragment;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class WukongDev extends WifiDev implements TimerDev, ElectricDev,
        HistoryRecordDev<ClibWukongHisRecdItem>, ShortcutPowerInterface,
        AcCtrlInterface, ICommonAirconCtrl, WuSpeechController, SceneDev,
        CommAlarmNotifyInterface, LauncherInterface, CommPushNotifyInterface {
    /**
     * Shared by every WukongDev instance; getTimerExtraInterface creates it once and overwrites
     * its handle on each call, so it targets whichever device asked last.
     */
    private static TimerExtraInterface sTimerExtraImpl;

    /**
     * Device snapshot passed to the constructor; every getter below reads it and the changeLocal
     * methods write into its work state.
     */
    private WukongInfo mInfo;
    /**
     * Reused across calls: getSwipeActions mutates and returns this same instance rather than a
     * new set each time.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Lazily built helpers; the settings and electricity getters rebind the handle on every call,
     * and the history getters also register with HistoryRecordAgent.
     */
    private DefaultDevSettingImpl mDevSetting = null;
    private ElecCtrlInterface mElecCtrlInterface = null;
    private IHisRecdUI<ClibWukongHisRecdItem> mHisRecdUI = null;
    private IHisRecdParser<ClibWukongHisRecdItem> mHisRecdParser = null;

    public WukongDev(WukongInfo info) {
        super(info);
        // Kept as the Wukong type so the work state, IR, smart, adjust and LED fields read below
        // are reachable directly.
        mInfo = info;
    }
    //======================================================================
    //======================================================================
    //                              jni
    public static native int jniAdjustFanSpeedOpposite(int devHandle, boolean on);

    /**
     * Native entry points take the device handle from getHandle() and return a native status code,
     * which the wrappers below mostly map through KitRs.clibRsMap.
     */
    public static native int jniAdjustFanState(int devHandle, byte on);

    public static native int jniAdjustOnOffState(int devHandle, boolean on);

    public static native int jniAdjustTempValue(int devHandle, short value);

    public static native int jniAdvanceTimerSet(int devHandle, String jData, ClibWukongTimer timerInfo);

    public static native int jniClearElecStatInfo(int devHandle, int type);

    public static native int jniCtrlLedPower(int devHandle, byte on);

    public static native int jniCtrlSmartPowerOn(int devHandle, boolean data);

    public static native int jniCtrlSmartSleep(int devHandle, boolean data);

    public static native int jniGetCodeMatchStat(ClibWukongCodeMatchState result, String jSimpleName, int devHandle);

    public static native int jniMsgConfig(int handle, String jSimpleName, ClibMsgConfig config);

    public static native int jniRefreshElecInfo(int devHandle);

    public static native int jniSetFlatPrice(int devHandle, int price);

    public static native int jniSetPeakPrice(int devHandle, int price);

    public static native int jniSetPeakTime(int devHandle, short startDay, short endDay);

    public static native int jniSetValleyPrice(int devHandle, int price);

    public static native int jniSetValleyTime(int devHandle, short startDay, short endDay);

    public static native int jniWukongCtrlDirect(int devHandle, byte direct);

    public static native int jniWukongCtrlMode(int devHandle, byte mode);

    public static native int jniWukongCtrlPower(int devHandle, boolean powerOn);

    public static native int jniWukongCtrlTemp(int devHandle, byte temp);

    public static native int jniWukongCtrlWind(int devHandle, byte wind);

    /**
     * The learn-key natives are private and reachable only through the wukong* wrappers further
     * down.
     */
    private static native int jniWukongLearnCtrKey(int devHandle, byte keyId);

    private static native int jniWukongLearnDeleteKey(int devHandle, byte keyId);

    private static native int jniWukongLearnSetKeyInfo(int devHandle, byte keyId, String jKeyName);

    /**
     * The V2 form also carries a key type byte and an optional learnt-key object;
     * wukongCreateSnapKey, wukongCreateLearnIrKey and wukongLearnIrKeySuccess each pass a
     * different type value.
     */
    private static native int jniWukongLearnSetKeyInfoV2(int devHandle, byte keyId, String jKeyName, byte keyType, ClibWukongLearntKey clibWukongLearntKey);

    private static native int jniWukongLearnStartLearnKey(int devHandle, byte keyId);

    private static native int jniWukongLearnStopLearnKey(int devHandle, byte keyId);

    public static native int jniWukongModifyMatchOnoffStatus(int devHandle, boolean matchOn);

    public static native int jniWukongSetIrCodeId(int devHandle, int irId);

    public static native int jniWukongSetLedColor(int devHandle, int color);

    public static native int jniWukongStartCodeMatch(int handle, boolean remoteMatch, int type);

    public static native int jniWukongStopCodeMatch(int handle);

    //======================================================================
    //======================================================================
    //                              interface functions
    public int modifyMatchOnoffStatus(boolean onoff) {
        return KitRs.clibRsMap(jniWukongModifyMatchOnoffStatus(getHandle(), onoff));
    }

    public int startCodeMatch(int type) {
        // Always starts matching with remoteMatch set to false; only the type comes from the
        // caller.
        return KitRs.clibRsMap(jniWukongStartCodeMatch(getHandle(), false, type));
    }

    public int stopCodeMatch() {
        return KitRs.clibRsMap(jniWukongStopCodeMatch(getHandle()));
    }

    public int getCodeMatchStat(ClibWukongCodeMatchState codeMatchState) {
        // Fills codeMatchState in place and passes its JNI class name; the native status is
        // returned as is, without KitRs.clibRsMap.
        return jniGetCodeMatchStat(codeMatchState, JniUtil.toJniClassName(ClibWukongCodeMatchState.class), getHandle());
    }

    @Override
    public int setPower(boolean on) {
        // Also used by doSwipeAction, ctrlDevAttr and speechControl; it only sends the command and
        // leaves the cached work state untouched.
        return KitRs.clibRsMap(jniWukongCtrlPower(getHandle(), on));
    }

    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(jniWukongCtrlMode(getHandle(), mode));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(jniWukongCtrlTemp(getHandle(), temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(jniWukongCtrlWind(getHandle(), wind));
    }

    @Override
    public int setWindDirect(byte dir) {
        return KitRs.clibRsMap(jniWukongCtrlDirect(getHandle(), dir));
    }

    public int wukongModifyKeyInfo(byte keyId, String keyName) {
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfo(getHandle(), keyId, keyName));
    }

    public int wukongDeleteKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnDeleteKey(getHandle(), keyId));
    }

    public int wukongCreateSnapKey(String keyName) {
        // Creates a snapshot key with id 0 and key type 16, attaching a learnt-key object built
        // from the current work state.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfoV2(getHandle(),
                (byte)0, keyName, (byte) 16, buildWukongLearntKey()));
    }

    public int wukongCreateLearnIrKey(String keyName) {
        // Creates an IR learning key with id 0, key type 33 and no learnt-key object.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfoV2(getHandle(),
                (byte) 0, keyName, (byte) 33, null));
    }

    public int wukongLearnIrKeySuccess(byte keyId, String keyName) {
        // Confirms a learnt key under its existing id with key type 41, sending the learnt key
        // cached in mInfo.mIr, which is null when no IR info is held.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfoV2(getHandle(),
                keyId, keyName, (byte) 41, getWukongLearntKey()));
    }

    public int wukongStartLearnKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnStartLearnKey(getHandle(), keyId));
    }

    public int wukongStopLearnKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnStopLearnKey(getHandle(), keyId));
    }

    public int wukongCtrlLearntKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnCtrKey(getHandle(), keyId));
    }

    private static int jniAdjustFanState(int devHandle, boolean bState) {
        // Boolean overload of the native call: true becomes 1 and false becomes 0, so
        // wukongAdjustFanState can take a boolean.
        return jniAdjustFanState(devHandle, bState ? (byte)1 : (byte)0);
    }

    public int wukongAdjustFanState(boolean bState) {
        return KitRs.clibRsMap(jniAdjustFanState(getHandle(), bState));
    }

    public int wukongOnoffAdjust(boolean bState) {
        return KitRs.clibRsMap(jniAdjustOnOffState(getHandle(), bState));
    }

    public boolean getPower() {
        // False when no work state is cached, so getSwipeActions, getSceneData and speechControl
        // treat a device without state as off.
        return isWorkStateOk() && mInfo.mWorkState.isOnoff();
    }

    public byte getMode() {
        // Falls back to mode 0 without a work state, the value changeNextMode wraps back to.
        return isWorkStateOk() ? mInfo.mWorkState.getMode() : 0;
    }

    public byte getTemp() {
        // Falls back to 16, the same value getMinTemp reports.
        return isWorkStateOk() ? mInfo.mWorkState.getTemp() : 16;
    }

    public byte getWind() {
        // Falls back to 3, the value changeNextWind also uses when it wraps.
        return isWorkStateOk() ? mInfo.mWorkState.getWind() : 3;
    }

    public byte getWindDirect() {
        return isWorkStateOk() ? mInfo.mWorkState.getWindDirection() : 0;
    }

    /**
     * 获取实际温度
     *
     * @return float 实际温度
     */
    @Override
    public float getRoomTemp() {
        // Returns 0.0 when no info is held; unlike the work-state readers, this needs only mInfo
        // itself.
        return mInfo != null ? mInfo.getRoomTemp() : 0.0f;
    }

    public byte getChildLock() {
        // Reads the child-lock mode only when isSupportChildLock confirms mSmart exists and
        // supports it; otherwise 0.
        return isSupportChildLock() ? mInfo.mSmart.getChildLockMode() : 0;
    }

    @Nullable
    public ClibWukongIrKey[] getAllIrKeys() {
        return mInfo != null && mInfo.mIr != null ? mInfo.mIr.mLearnKeys : null;
    }

    @Nullable
    public ClibWukongIrKey getIrKeyById(byte keyId) {
        // Linear scan that returns the first key whose id matches; null when there are no keys or
        // no match.
        ClibWukongIrKey[] allKeys = getAllIrKeys();
        if (allKeys != null) {
            for (ClibWukongIrKey key : allKeys) {
                if (key.mId == keyId) {
                    return key;
                }
            }
        }
        return null;
    }

    @Nullable
    public ClibWukongWorkState getWorkState() {
        // Callers must handle null here, unlike the typed readers above, which substitute
        // defaults.
        return  isWorkStateOk() ? mInfo.mWorkState : null;
    }

    private ClibWukongLearntKey buildWukongLearntKey() {
        ClibWukongLearntKey learntKey = new ClibWukongLearntKey();
        if (mInfo != null) {
            // Stores a reference to the cached work-state object itself, so later changeLocal
            // edits show through it; with no info the state field keeps whatever the constructor
            // set.
            learntKey.mState = mInfo.mWorkState;
        }
        return learntKey;
    }

    public ClibWukongLearntKey getWukongLearntKey() {
        return mInfo != null && mInfo.mIr != null ? mInfo.mIr.mLearntKey : null;
    }

    public boolean isSupportHour24Curve() {
        // True if either the 24-hour temperature record or the humidity record is present and
        // valid; false when there is no Cmac info.
        ClibCmacInfo cmacInfo = getCmacInfo();
        if (cmacInfo != null) {
            ClibCmac24HourRecord tempInfo = cmacInfo.getTempRecord();
            if (tempInfo != null && tempInfo.isValid()) {
                return true;
            }
            ClibCmac24HourRecord humInfo = cmacInfo.getHumRecord();
            if (humInfo != null && humInfo.isValid()) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportChildLock() {
        return mInfo != null && mInfo.mSmart != null && mInfo.mSmart.isSupportChildLock();
    }

    public boolean isWorkStateOk() {
        return mInfo != null && mInfo.mWorkState != null;
    }

    public boolean isSameCodePower() {
        // Needs stat-adjust support as well as the same-code flag; any missing level yields false.
        return mInfo != null && mInfo.mAdjust != null
                && mInfo.mAdjust.isSupportStatAdjust() && mInfo.mAdjust.isOnoffSameCode();
    }

    public boolean isSameCodeWindDirect() {
        return mInfo != null && mInfo.mAdjust != null
                && mInfo.mAdjust.isSupportStatAdjust() && mInfo.mAdjust.isWindModeSameCode();
    }

    public boolean isSupportSnapshotLearn() {
        return mInfo != null && mInfo.mIr != null ? mInfo.mIr.mIsSupportSnapshotLearn : false;
    }

    public boolean isLearntDataValid() {
        return mInfo != null && mInfo.mIr != null && mInfo.mIr.mLearntDataValid;
    }

    public boolean isKeysNumOutOffLimit() {
        ClibWukongIrKey[] irKeys = getAllIrKeys();
        // Twenty or more learnt keys count as over the limit; a missing key list counts as within
        // it.
        return irKeys != null && irKeys.length >= 20;
    }

    //======================================================================
    //======================================================================
    //                              UI change local state

    /**
     * 本地修改开关状态, 用于ui本地界面与设备保持同步
     *
     * @param on 开关状态
     *      true - 打开
     *      false - 关闭
     */
    public void changeLocalPower(boolean on) {
        // Local-only edits: with no cached work state they silently do nothing, and nothing is
        // sent to the device.
        if (isWorkStateOk()) {
            mInfo.mWorkState.setOnoff(on);
        }
    }

    /**
     * 本地修改模式状态, 用于ui本地界面与设备保持同步
     *
     * @param mode 模式状态
     */
    public void changeLocalMode(byte mode) {
        if (isWorkStateOk()) {
            mInfo.mWorkState.setMode(mode);
        }
    }

    /**
     * 本地修改温度状态, 用于ui本地界面与设备保持同步
     *
     * @param temp 温度状态
     */
    public void changeLocalTemp(int temp) {
        if (isWorkStateOk()) {
            mInfo.mWorkState.setTemp((byte) temp);
        }
    }

    /**
     * 本地修改风向状态, 用于ui本地界面与设备保持同步
     *
     * @param dir 风向状态
     */
    public void changeLocalWindDirect(boolean dir) {
        if (isWorkStateOk()) {
            // Inverts the flag: true stores direction 0 and false stores 1, which lets
            // changeNextWindDirect toggle between the two.
            mInfo.mWorkState.setWindDirection(dir ? (byte)0 : 1);
        }
    }

    /**
     * 本地修改风力状态, 用于ui本地界面与设备保持同步
     *
     * @param wind 风力状态
     */
    public void changeLocalWind(byte wind) {
        if (isWorkStateOk()) {
            mInfo.mWorkState.setWind(wind);
        }
    }

    //======================================================================
    //======================================================================
    //                                  Next state

    public void changeNextPower() {
        // 开关取反
        boolean next = !getPower();
        // Flips the cached power; with no work state getPower is false, so the flip yields true,
        // but changeLocalPower then does nothing.
        changeLocalPower(next);
    }

    public void changeNextWindDirect() {
        // 风向取反
        boolean next = getWindDirect() != 0;
        // Toggle example: cached direction 0 gives next false, which changeLocalWindDirect stores
        // as 1; direction 1 or any nonzero value gives true, stored as 0.
        changeLocalWindDirect(next);
    }

    public void changeNextWind() {
        // 改变风力模式
        int next = getWind();
        // Wind steps downward and wraps: 3→2→1→0, then -1 is out of range and becomes 3; a cached
        // 7 becomes 6, also out of range, so 3.
        --next;
        if (next < 0 || next > 3) {
            next = 3;
        }
        changeLocalWind((byte) next);
    }

    public void changeNextMode() {
        // 改变模式
        byte next = getMode();
        // Mode steps upward through 0..4 and wraps: 4 becomes 5, out of range, so 0; a byte at 127
        // overflows to -128 and also resets to 0.
        ++next;
        if (next < 0 || next > 4) {
            next = 0;
        }
        changeLocalMode(next);
    }

    //======================================================================
    //======================================================================
    //                              override functions
    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // Common Wi-Fi info consumed by WifiDev; null when no info is held.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Offers action 12 when online and off and action 13 when online and on; offline clears
        // both, and 17 is set in every case.
        if (isOnline()) {
            if (getPower()) {
                mSwipeBitSet.clear(12);
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.clear(13);
                mSwipeBitSet.set(12);
            }
        } else {
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {
        // Maps the two power swipe actions to setPower (12 on, 13 off); anything else, including
        // 17, goes to the base class.
        switch (actionId) {
            case 12:
                return setPower(true);
            case 13:
                return setPower(false);
        }
        return super.doSwipeAction(fragment, actionId);
    }


    //======================================================================
    //======================================================================
    //                              dev info
    @Override
    @DrawableRes
    public int getIconRid() {
        return R.drawable.wukg_normal;
    }

    @Override
    public int getNameRid() {
        return R.string.wukg_device_name;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sbBuilder = new SpannableStringBuilder();
        // A status resource of 0 means no special communication state, so the text is built from
        // the work state; otherwise the status text is shown.
        int statusStrId = getCommDevStatusRes(false);
        if (statusStrId == 0) {
            ClibWukongWorkState workState = mInfo != null ? mInfo.getWorkState() : null;
            if (workState != null) {
                // Built from on/off, mode, target temperature and room temperature, with false as
                // the last flag.
                sbBuilder.append(AcUiUtil.buildItemStatDesc(
                        workState.isOnoff(), workState.getMode(), workState.getTemp(),
                        mInfo.getRoomTemp(), false));
            } else {
                sbBuilder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            sbBuilder.append(parseCommDevStatusText(statusStrId));
        }

        // 刷新字体颜色
        int resid = getMajorColorRid();
        // Colours the whole text with getMajorColorRid, so status text and state text use one
        // colour.
        sbBuilder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(resid)),
                0, sbBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sbBuilder;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero status is returned as the colour resource itself; for 0, the theme title
        // colour is used when the work state is valid and the offline colour otherwise.
        int commState = getCommDevStatusRes(true);
        if (commState == 0) {
            if (mInfo != null && mInfo.isWorkStateValid()) {
                return UiShareData.sThemeManager.getThemeResId(
                        com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title,
                        com.galmevo.base.R.color.comm_black_85);
            }
            return UiShareData.sThemeManager.getThemeResId(
                    com.galmevo.base.R.styleable.CustomTheme_color_dev_offline,
                    com.galmevo.base.R.color.comm_offline_color);
        }
        return commState;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        if (isOnline() && mInfo != null) {
            // Humidity is passed as 0, matching getRoomHum, which always reports 0 for this
            // device.
            return CommAirconModule.generateRoomTempHum(mInfo.getRoomTemp(), 0);
        }
        return null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once per instance; the handle is set again on every call so the object targets
        // this device.
        if (mDevSetting == null) {
            mDevSetting = new WukongDevSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showDefPage) {
        if (showDefPage) {
            // Logs an analytics event before opening the tab page; with showDefPage false, nothing
            // opens and false is returned.
            UserAnalysisAgent.Dev.wukong(context);
            WuKongTabFragment.showThisPage(context, getHandle(), false);
            return  true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean showDetailPage) {
        if (showDetailPage && checkDataValid()) {
            // 已设置红外码时进入快捷页面, 否则进入详情页面
            ShareData.sDataManager.updateDevStatInfo(getHandle());
            DevStateInfo devState = getStateInfo();
            if (devState != null && devState.mAdvance != null && 0 != devState.mAdvance.mIrId) {
                CmpgDevShortFragment.showThisPage(fragment, getHandle(), WukongDevShortFragment.class);
                return true;
            }
        }
        // Falls back to base behaviour when details are not requested, the data is invalid, or no
        // IR code id is set.
        return super.showControlPage(fragment, showDetailPage);
    }

    //======================================================================
    //======================================================================
    //                              定时
    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mTimerInfo != null) {
            // Binds the timer object to this handle before returning it; null when no timer info
            // is held.
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Double-checked creation under the class lock builds one instance shared by all Wukong
        // devices.
        if (sTimerExtraImpl == null) {
            synchronized (WukongDev.class) {
                if (sTimerExtraImpl == null) {
                    sTimerExtraImpl = new WukongTimerExtraImpl();
                }
            }
        }
        // Because the handle is rebound on each call, a caller must use the returned object before
        // another device calls this method.
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // Returns a fresh parser on every call.
        return new WukongTimerParser();
    }


    //======================================================================
    //======================================================================
    //                                电量统计
    @Override
    public ElectricInfo getElectricInterface() {
        return mInfo != null ? mInfo.mElectricInfo : null;
    }

    @Override
    public ElecCtrlInterface getElecCtrlInterface() {
        if (mElecCtrlInterface == null) {
            ElectricInfo elecInfo = getElectricInterface();
            // Whether day records exist is sampled only at first creation; later changes do not
            // reach the cached instance.
            boolean hasSupportTomonow = elecInfo != null && elecInfo.existDayRecord();
            mElecCtrlInterface = new WukongElecCtrlImpl(hasSupportTomonow);
        }
        mElecCtrlInterface.setHandle(getHandle());
        return mElecCtrlInterface;
    }

    @Override
    public boolean isSupportElectric() {
        ElectricInfo elecInfo = getElectricInterface();
        return elecInfo != null && elecInfo.isSupport();
    }


    //======================================================================
    //======================================================================
    //                          HisRecd (History Record)
    @Override
    public Class<ClibWukongHisRecdItem> getHisItemClass() {
        return ClibWukongHisRecdItem.class;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibWukongHisRecdItem selItem) {
        // Opens the same tab page as gotoControlPage with the flag set to true; selItem is not
        // used, and the method always returns true.
        WuKongTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public IHisRecdParser<ClibWukongHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // Looks first for a parser registered under this handle, so instances sharing a handle
            // share one parser; a new one is created and registered only if none exists.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new WukongHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibWukongHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            // Same lookup-then-register pattern as the parser, with the UI object constructed for
            // this handle.
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                mHisRecdUI = new WukongHisRecdUIImpl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean isSupportHisRecd() {
        return mInfo != null ? mInfo.isIsSupportHisRecd() : false;
    }

    //======================================================================
    //======================================================================
    //                                 mine
    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.WUKONG;
    }

    @Override
    public int getDevAttr() {
        int ret = 0;
        ClibWukongWorkState workState = getWorkState();
        if (workState != null) {
            // Bit 1 marks power on and bit 2 power off, and neither is set without a work state;
            // 0x400 is always added, so a powered-on device reports 0x401.
            ret |= workState.isOnoff() ? 1 : 2;
        }
        ret |= 0x400;
        return ret;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int devAttr, int param) {
        // Inverse of getDevAttr: 1 and 2 set power, 0x400 opens the code-match page and returns 0,
        // and any other value returns -1.
        switch (devAttr) {
            case 1:
                return setPower(true);
            case 2:
                return setPower(false);
            case 0x400:
                WukongCodeMatchFragment.showThisPage(fragment.getContext(), getHandle());
                return 0;
        }
        return -1;
    }

    @Nullable
    public static WukongDev getWukongDev(int devHandle) {
        // Null when the handle is unknown to the factory or belongs to another device type.
        BaseDev dev = UiShareData.sApiFactory.getDev(devHandle);
        return dev instanceof WukongDev ? (WukongDev) dev : null;
    }


    //======================================================================
    //======================================================================
    //                         ICommonAirconCtrl 交互接口
    @Override
    public int ctrlSmartTemp(ClibCmacSCT clibSct) {
        String jSimpleName = JniUtil.toJniClassName(ClibCmacSCT.class);
        // These common aircon controls pass false as the second argument, together with the JNI
        // class name of the data object.
        return KitRs.clibRsMap(CommAirconModule.jniCtrlSmartTemp(getHandle(), false, jSimpleName, clibSct));
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC clibSct) {
        String jSimpleName = JniUtil.toJniClassName(ClibCmacSTC.class);
        return KitRs.clibRsMap(CommAirconModule.jniCtrlTempCurve(getHandle(), false, jSimpleName, clibSct));
    }

    @Override
    public int ctrlChildLock(byte childlock) {
        return KitRs.clibRsMap(CommAirconModule.jniCtrlChildLockStat(getHandle(), false, childlock));
    }

    @Override
    public ClibCmacInfo getCmacInfo() {
        return mInfo != null && mInfo.mSmart != null? mInfo.mSmart.mCmacInfo : null;
    }

    @Override
    public float getMinTemp() {
        // The 16..30 range matches the clamps in mapTempToJson and speechControl.
        return 16.0f;
    }

    @Override
    public float getMaxTemp() {
        return 30.0f;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public byte getStandbyMode() {
        return 1;
    }

    @Override
    public int getRoomHum() {
        return 0;
    }

    @Override
    public boolean isTgbShowMode() {
        return true;
    }

    @Override
    @NonNull
    public List<ACSmartMode> getModeDesc(boolean isChecked) {
        List<ACSmartMode> mList = new ArrayList<>();
        // Both lists carry the cold and hot labels; checked yields mode values 2 and 3, unchecked
        // 0 and 1.
        if (isChecked) {
            mList.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_cold), (byte) 2));
            mList.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_hot), (byte) 3));
        } else {
            mList.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_cold), (byte) 0));
            mList.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_hot), (byte) 1));
        }
        return mList;
    }

    public String parsePowerDesc() {
        return AcUiUtil.parsePowerDesc(getPower());
    }

    public String parseTempDesc() {
        return AcUiUtil.parseTempDesc(getTemp());
    }

    public String parseModeDesc() {
        return AcUiUtil.parseModeDesc(getMode());
    }

    public String parseWindDesc() {
        return AcUiUtil.parseWindDesc(getWind());
    }

    public String parseWindDirectDesc() {
        return AcUiUtil.parseWindDirDesc(getWindDirect());
    }


    public ClibWukongSmart getSmartInfo() {
        return mInfo != null ? mInfo.mSmart : null;
    }

    public ClibWukongLed getLedInfo() {
        return mInfo != null ? mInfo.mLed : null;
    }

    public ClibWukongIr getIRInfo() {
        return mInfo != null ? mInfo.mIr : null;
    }

    public ClibMsgConfig getMsgConfig() {
        // Null unless the device flags message-config support, even if a config object is present.
        return mInfo != null && mInfo.mIsSupportMsgConfig ? mInfo.mMsgConfig : null;
    }

    public ClibWukongAdjust getAdjustInfo() {
        return mInfo != null ? mInfo.mAdjust : null;
    }
    /**
     * 窗口悟空
     */
    public boolean isWindowWuKong(){
        // True when the current IR mode is nonzero; false without info or IR data.
        return mInfo != null && mInfo.mIr != null && mInfo.mIr.getCurIrMode() != 0;
    }

    @Nullable
    public WukongInfo getWukongInfo() {
        return mInfo;
    }

    public boolean isSupportControl() {
        return true;
    }

    @Override
    public String branchId() {
        return "branch.WukongDev";
    }

    // JSON数据转换

    @Override
    public SceneDevJson getSceneData() {
        // A device that is off exports only the on/off entry; a device that is on also exports
        // temperature, mode, fan and direction from the cached state.
        SceneDevJson sceneDevJson = new SceneDevJson();
        // 设备类型
        sceneDevJson.setDeviceName("wukong");
        // sn
        sceneDevJson.setSn(getSn());
        boolean power = getPower();
        if (power) {
            sceneDevJson.setConfigs(
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp", mapTempToJson(getTemp())),
                    SceneDevJson.buildConfig("mode", getMode()),
                    SceneDevJson.buildConfig("fan", mapWindToJson(getWind())),
                    SceneDevJson.buildConfig("direction", getWindDirect())
            );
        } else {
            sceneDevJson.setConfigs(
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(false))
            );
        }
        return sceneDevJson;
    }

    private int mapOnoffToJson(boolean power) {
        // The encoding is inverted: on maps to 0 and off maps to 1.
        return power ? 0 : 1;
    }

    private int[] mapTempToJson(byte temp) {
        // Clamps to 16..30 before conversion, so a cached 35 is exported as 30 passed through
        // getCent4Fah and paired with 1.
        final byte limitTemp =
                BsLogicUtils.Business.limitValue((byte) 16, (byte) 30, temp).byteValue();
        return new int[]{UiUtils.TempHum.getCent4Fah(limitTemp), 1};
    }


    private int mapWindToJson(byte wind) {
        // 限制在0~3, 非0时风力顺序取反
        final byte minWind = 0;
        final byte maxWind = 3;
        wind = BsLogicUtils.Business.limitValue(minWind, maxWind, wind);

        // After clamping, 0 stays 0 and 1..3 reverse, giving 1→3, 2→2 and 3→1; for wind 1 the
        // result is 3 - 1 + 1 = 3.
        return wind != minWind ? maxWind - wind + 1 : wind;
    }

    //==================== 推送接口 ====================
    @Override
    @Nullable
    public NotificationMessage getCommAlarmNotifyMessage() {
        ClibDevErrInfo errInfo = mInfo.mErrInfo;
        // Only the first pushed error item is used; a missing or empty list logs the serial number
        // and returns null.
        ClibDevErrItem errItem = errInfo != null
                && errInfo.mPushErrItems != null
                && errInfo.mPushErrItems.length > 0
                ? errInfo.mPushErrItems[0] :  null;
        if (errItem == null) {
            Log.Fragment.e("wukong sn[" + getSn() + "] push err item is null");
            return null;
        }
        // Decodes the error item's raw data to get the on/off, mode and temperature used in the
        // message.
        WukongAlarmInfo alarmInfo = new WukongAlarmInfo(errItem.getErrData());
        // The message is the device display name, then the error-type text, then the state
        // description.
        String msg = UiUtils.Dev.getDevShowName(this)
                + WukongHisRecdParser.getDevTypeMsg((byte) errItem.mErrType) +
                WukongHisRecdParser.getStateDesc(alarmInfo.getOnoff(),
                        alarmInfo.getMode(), alarmInfo.getTemp());

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        // Tapping the notification opens the tab page at its history-record tab.
        builder.setHandle(getHandle())
                .setGotoPage(WuKongTabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record))
                .setMsg(msg);

        return builder.create();
    }

    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // Same target as the alarm notification, but without a message text.
        builder.setHandle(getHandle())
                .setGotoPage(WuKongTabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record));
        return builder.create();
    }
    //==================== 告警相关实现 ====================
    @Override
    public int hasAlarm() {
        return 0;
    }

    @Override
    public int[] getSupportAlarmType() {
        int subType = getSubType();
        int extType = getExtType();
        // Only subtype 16 with extended type 1, 7 or 9 lists supported alarm types; any other
        // device returns null.
        if (subType == 16
                && (extType == 1
                || extType == 7
                || extType == 9)) {
              return new int[]{11, 12, 13, 14, 15, 16, 17, 19, 21};
        }
        return null;
    }

    @Override
    @Nullable
    public String parseAlarm(int alarmType) {
        return null;
    }

    @Override
    public String parseAlarmType(int type, Object extra) {
        // Uses the same type text as history records; returns null when that text is empty,
        // otherwise formats it into the alarm-type string.
        String str = WukongHisRecdParser.getDevTypeMsg((byte) type);
        return !SysUtils.Text.isEmpty(str) ?
                ThemeManager.getString(R.string.wukg_alarm_type_format, str) : null;
    }

    /**
     * 语音交互
     * @param speechData 语音交互数据
     */
    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Power is handled first; a power-off request ends handling after its result is recorded,
        // so no temperature or mode command follows.
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            int powerRs = setPower(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, powerRs);
            if (!speechData.getPower()) {
                return;
            }
        }
        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            // 优先计算趋势转换
            int temp;
            // A trend request moves one degree from the cached temperature; for example, cached 30
            // with an upward trend gives 31 before the bounds are applied.
            if (speechData.hasTrendTransfor()) {
                // 正常升高或者降低1度
                temp = getTemp();
                temp += speechData.getTrendTrandforUp() ? 1 : -1;
            } else {
                temp = (int) speechData.getTemp();
            }
            // Bounded with 16 and 30, the same limits getMinTemp and getMaxTemp report.
            temp = SpeechData.rangValue(temp, 16, 30);
            int tempRs = setTemp((byte) temp);
            if (tempRs == 0) {
                // 本地设置同步一下状态, 使界面及时刷新
                changeLocalTemp(temp);
            }
            // The result is recorded whether or not the command succeeded.
            speechData.addResult(this, ActionType.ACTION_AIRCON_TEMP, tempRs);
        }
        if (speechData.hasAction(ActionType.ACTION_AIRCON_MODE)) {
            if (speechData.hasTempMode()) {
                int mode = speechData.getTempMode();
                int speechRs;
                // 如果传递过来的模式超出最大模式之外, 则不支持该模式, 返回不支持
                if (mode > 4) {
                    // Mode values above 4 are answered with -2 without calling the device; 0..4 is
                    // the range changeNextMode cycles through.
                    speechRs = -2;
                } else {
                    speechRs = setMode((byte) mode);
                }
                if (speechRs == 0) {
                    // Local state is updated only on a 0 result, so the UI shows only what the
                    // device accepted.
                    changeLocalMode((byte) mode);
                }
                speechData.addResult(this, ActionType.ACTION_AIRCON_MODE, speechRs);
            }
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUKONG;
    }

    @Override
    public void gotoSmartConfigNextPage(@NonNull Context ctx) {
        WukongEditInfoFragment.showThisPage(ctx, getHandle());
    }


    public ClibWukongIr getWukongIr() {
        return mInfo.mIr !=null ? mInfo.mIr :null;
    }



    //快捷方式相关实现
    @Override
    public int getSmallIconRid() {
        return R.drawable.wukg_colorful_dev_icon;
    }

    @Override
    @NonNull
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Builds a new wrapper around this device on every call.
        return new WukongShortcutPowerImpl(this);
    }

    @Override
    @NonNull
    public DetailInfoInterface getDetailInfoInterface() {
        // Builds a new detail object from the current info on every call.
        return new WukongDetailInfoImpl(mInfo);
    }

    @Override
    @Nullable
    public int[] getModeIconRids() {
        // Mode icons are returned only when there is no short status to show and the device is on.
        if (getShortDevStatusRes(/*alarm*/false) == 0 && getPower()) {
            return AcUiUtil.parseModeIcon(getMode());
        }
        return null;
    }

    @Override
    @NonNull
    public CharSequence getShortDesc() {
        int statusRid = getShortDevStatusRes(/*alarm*/false);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (statusRid == 0) {
            // With no status, a device that is on shows its target temperature and a device that
            // is off shows the off text.
            sb.append(getPower() ? AcUiUtil.parseTempDesc(getTemp())
                    : AcUiUtil.parsePowerDesc(false));
        } else {

            sb.append(ThemeManager.getString(statusRid));
        }
        // The colour comes from the alarm-variant status lookup, while the text above used the
        // non-alarm lookup.
        sb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(/*alarm*/true))),
                0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // The launcher shortcut is identified by the device serial number.
        LauncherHelper launcherHelper = new LauncherHelper(name, R.drawable.wukg_ic_launcher_drawable, new LauncherHelper.Builder().setDeviceSn(getSn()));

        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Opens the default control page, which also logs the analytics event.
        gotoControlPage(context, true);
    }
}
