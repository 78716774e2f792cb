/*
 * Represents one acoustooptic alarm slave under a Macbee gateway. It reads the cached
 * AcoustoopticAlarmInfo for status text, icons and navigation, and sends control commands through
 * static native calls. Each control method maps the native result with KitRs.clibRsMap. Only when
 * that result is 0 does it write the sent value into mInfo, first creating any missing part of the
 * cache, so later getters show the command without waiting for a new report. The class also serves
 * history records through a lazily built parser and UI, a settings object, and speech power
 * control that reuses the light command.
 */
package com.galmevo.acoustoopticalarm.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmStat;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticDevSettingImpl;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticHisRecdParser;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticTabFragment;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

public class AcoustoopticAlarmSlave extends MacbeeSlave implements
        IAcoustoopticAlarmCtrl, HistoryRecordDev<ClibMcbHisRecdItem>, WuSpeechController {
    /**
     * Light control modes passed to jniCtrlAtpLight; within this class only the power-switch mode
     * is used, by speech control.
     */
    public static final byte LIGHT_CTRL_MODE_WC_DOUBLE = 10;
    public static final byte LIGHT_CTRL_MODE_RGB = 11;
    public static final byte LIGHT_CTRL_MODE_POWER_SWITCH = 13;
    /**
     * Reused on every call to getSwipeActions, so the next call overwrites a set returned earlier.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private AcoustoopticDevSettingImpl mDevSetting;
    /**
     * Cached device state; it can be null, so every reader checks it before use.
     */
    private AcoustoopticAlarmInfo mInfo;
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
    public AcoustoopticAlarmSlave(AcoustoopticAlarmInfo info) {
        super(info);
        mInfo = info;
    }
    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so that bit 17 is the only bit set in the returned set.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.atal_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.atal_dev_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public String branchId() {
        String branchId;
        // An unbound slave is routed to the generic unbind branch instead of
        // AcoustoopticAlarmBranchSlave.
        if (isUnBound()) {
            branchId = "branch.MacbeeUnbindSlave";
        } else {
            branchId = AcoustoopticAlarmBranchSlave.sBranchId;
        }

        return branchId;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero resource from getCommDevStatusRes takes precedence over the default main
        // colour.
        int colorRid = getCommDevStatusRes(true);
        return colorRid != 0 ? colorRid : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // A nonzero status string replaces the mode text entirely; a mode other than 0 or 1 leaves
        // the text empty.
        int rs = getCommDevStatusRes(false);
        SpannableStringBuilder des = new SpannableStringBuilder();
        if (rs != 0){
            des.append(ThemeManager.getString(rs));
        }else {
            int mode = getMode();
            // mode 0: light, mode 1: sound
            if (mode == 0) {
                des.append(ThemeManager.getString(R.string.atal_dev_light));
            } else if (1 == mode) {
                if(isAlarm()){
                    des.append(ThemeManager.getString(R.string.atal_dev_sound_alarm));
                }else {
                    des.append(ThemeManager.getString(R.string.atal_dev_sound));
                }
            }
        }
        // The whole text takes the colour from getMajorColorRid; for empty text the span runs from
        // 0 to 0.
        des.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return des;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean jumpOLDev) {
        // Opens the control page only when the caller asks for it and checkDataValid holds,
        // meaning an alarm state is cached; otherwise it returns false.
        if (jumpOLDev && checkDataValid()) {
            UserAnalysisAgent.Dev.mcbSoundLight(context);
            AcoustoopticTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }

        return false;
    }
    @Override
    public int getMasterHandle() {
        // Returns 0 when no common info is cached.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }

        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.ACOUSTOOPTIC_ALARM;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.atal_dev_icon_in_gw;
    }
    @Override
    public int ctrlAtpLight(byte lightCtrlMode, CLibAtpLightStat lightStat) {
        // The light state is sent with its JNI class name; on success a clone is cached, so later
        // edits to the caller's object leave mInfo unchanged.
        int rs = KitRs.clibRsMap(jniCtrlAtpLight(getHandle(), lightCtrlMode, JniUtil.toJniClassName(CLibAtpLightStat.class), lightStat));
        if(rs == 0){
            if(mInfo == null){
                mInfo = new AcoustoopticAlarmInfo();
            }
            if(mInfo.mLightStat == null){
                mInfo.mLightStat = new CLibAtpLightStat();
            }
            mInfo.mLightStat = lightStat.clone();
        }
        return rs;
    }

    @Override
    public int ctrlAtpAlarm(ClibAtpAlarmCfg alarmCfg) {
        // Follows the same pattern as ctrlAtpLight: on success a clone of the sent config goes
        // into mAlarmStat.mAlarmCfg, and mInfo and mAlarmStat are created first if absent.
        int rs = KitRs.clibRsMap(jniCtrlAtpAlarm(getHandle(), JniUtil.toJniClassName(ClibAtpAlarmCfg.class), alarmCfg));
        if(rs == 0){
            if(mInfo == null){
                mInfo = new AcoustoopticAlarmInfo();
            }
            if(mInfo.mAlarmStat == null){
                mInfo.mAlarmStat = new ClibAtpAlarmStat();
            }
            if(mInfo.mAlarmStat.mAlarmCfg == null){
                mInfo.mAlarmStat.mAlarmCfg = new ClibAtpAlarmCfg();
            }
            mInfo.mAlarmStat.mAlarmCfg = alarmCfg.clone();
        }
        return rs;
    }

    @Override
    public int ctrlAtpMode(byte mMode) {
        // control type 1: mode
        int rs = KitRs.clibRsMap(jniCtrlAlarmSlave(getHandle(), (byte) 1, mMode));
        if(rs == 0){
            if(mInfo == null){
                mInfo = new AcoustoopticAlarmInfo();
            }
            if(mInfo.mAlarmStat == null){
                mInfo.mAlarmStat = new ClibAtpAlarmStat();
            }
            // Only the mode field changes; the other alarm fields keep their cached values, or
            // their defaults if mAlarmStat was just created.
            mInfo.mAlarmStat.mMode = mMode;
        }
        return rs;
    }

    @Override
    public int ctrlAtpSound(boolean onoff) {
        // control type 2: alarm sound
        int rs = KitRs.clibRsMap(jniCtrlAlarmSlave(getHandle(), (byte) 2, onoff ? 1 : 0));
        // The boolean is sent as 1 or 0 under control type 2, and on success is copied into
        // mIsAlarm, which getMajorDesc reads in sound mode.
        if(rs == 0){
            if(mInfo == null){
                mInfo = new AcoustoopticAlarmInfo();
            }
            if(mInfo.mAlarmStat == null){
                mInfo.mAlarmStat = new ClibAtpAlarmStat();
            }
            mInfo.mAlarmStat.mIsAlarm = onoff;
        }
        return rs;
    }
    /**
     * Static native entry points; each takes the device handle as devId and returns a raw code
     * that callers map with KitRs.clibRsMap.
     */
    private static native int  jniCtrlAlarmSlave(int devId,byte ctrlType,int value);
    private static native int  jniCtrlAtpAlarm(int devId,String clazzName,ClibAtpAlarmCfg  alarmCfg);
    private static native int  jniCtrlAtpLight(int devId,byte lightCtrlMode,String clazzName,CLibAtpLightStat lightStat);

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int attr, int value) {
        return -1;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SOUND_LIGHT;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem hisItem) {
        // The history item argument is not read; the tab page opens for this device with its
        // history flag set to true.
        AcoustoopticTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Built once and then kept; the Macbee V2 and history-index flags are read from mInfo on
        // this first call and count as false when mInfo is null.
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mInfo != null && mInfo.isSupportMacbeeV2(),
                    mInfo != null && mInfo.isSupportHisIndex(),
                    false, HisRecdDataType.MCB_DETECT);
        }

        return mHisRecdUI;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Reuses a parser already registered for this handle with HistoryRecordAgent; otherwise it
        // creates one and registers it so later lookups for the handle share it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new AcoustoopticHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once, but its handle is set again on every call.
        if(mDevSetting == null){
            mDevSetting = new AcoustoopticDevSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Nullable
    public static AcoustoopticAlarmSlave getSlaveByHandle(int handle) {
        // Returns null when the handle maps to no device or to a device of another type, since
        // instanceof is false for null.
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof AcoustoopticAlarmSlave == false) {
            return null;
        }

        return (AcoustoopticAlarmSlave) dev;
    }
    @Override
    public boolean checkDataValid() {
        // Data counts as valid only with a cached alarm state on top of the base checks, because
        // the mode and alarm getters depend on it.
        return super.checkDataValid() && mInfo != null && mInfo.mAlarmStat != null;
    }

    public int getMode() {
        // Falls back to mode 0, which both description methods show as light mode.
        if (mInfo != null && mInfo.mAlarmStat != null) {
            return mInfo.mAlarmStat.mMode;
        }
        return 0;
    }
    public boolean isAlarm(){
        if (mInfo != null && mInfo.mAlarmStat != null) {
            return mInfo.mAlarmStat.mIsAlarm;
        }
        return false;
    }
    /**
     * Returns the cached config object itself, not a copy, and null when no alarm state is cached.
     */
    public ClibAtpAlarmCfg getAlarmConfig(){
        if (mInfo != null && mInfo.mAlarmStat != null) {
            return mInfo.mAlarmStat.mAlarmCfg;
        }
        return null;
    }
    public CLibAtpLightStat getLightStat(){
        // A copy, so a caller's edits reach the cache only through a successful ctrlAtpLight.
        if (mInfo != null && mInfo.mLightStat != null) {
            return mInfo.mLightStat.clone();
        }
        return null;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Handles only power actions; any other action adds no result.
        if (data.hasAction(ActionType.ACTION_POWER)) {
            int rs = -1;
            // The requested power is written into a copy of the cached light state, which is then
            // sent with the power-switch mode. With no cached light state the result stays -1.
            if(mInfo != null && mInfo.mLightStat != null) {
                CLibAtpLightStat lightStat = mInfo.mLightStat.clone();
                lightStat.mOnoff = data.getPower();
                rs = ctrlAtpLight(LIGHT_CTRL_MODE_POWER_SWITCH, lightStat);
            }
            data.addResult(this, ActionType.ACTION_POWER, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SOUND_LIGHT;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.atal_colorful_dev_ic;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // Chooses the text the same way as getMajorDesc but uses getShortDevStatusRes; the colour
        // resource comes directly from getShortDevStatusRes(true).
        int rs = getShortDevStatusRes(false);
        SpannableStringBuilder des = new SpannableStringBuilder();
        if (rs != 0){
            des.append(ThemeManager.getString(rs));
        }else {
            int mode = getMode();
            if (mode == 0) {
                des.append(ThemeManager.getString(R.string.atal_dev_light));
            } else if (1 == mode) {
                if(isAlarm()){
                    des.append(ThemeManager.getString(R.string.atal_dev_sound_alarm));
                }else {
                    des.append(ThemeManager.getString(R.string.atal_dev_sound));
                }
            }
        }
        des.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))), 0, des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return des;
    }
}
