/*
 * Wraps one heat-valve slave behind a gateway. It reads the live McbHeatValveInfo passed to the
 * constructor and turns it into list text, colours, icons, alarms and speech handling. Control
 * methods send commands to native code by device handle and map the result with KitRs.clibRsMap.
 * Temperatures are stored as tenths of a degree. Getters fall back to defaults when info or valve
 * data is missing: 45 for set temperatures, otherwise 0, false or null. Settings, timer-extra and
 * shortcut-power helpers are created on first use, then reused and refreshed with the current
 * handle or slave on every fetch.
 */
package com.galmevo.heatvalve.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.heatvalve.data.ClibMcbHeatValve;
import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.heatvalve.impl.MacHeatValveShortcutPowerImpl;
import com.galmevo.heatvalve.impl.McbHeatValveDevSettingImpl;
import com.galmevo.heatvalve.impl.McbHeatValveTimerExtInterface;
import com.galmevo.heatvalve.impl.McbHeatValveTimerParser;
import com.galmevo.heatvalve.ui.McbHeatValveTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 采暖阀MCB设备
 */
public class McbHeatValveSlave extends MacbeeSlave implements
        TimerDev, AlarmDev, ShortcutPowerInterface, IHeatValveCtrl, WuSpeechController, LauncherInterface {
    public static final int ACT_MODE        = 130;
    public static final int ACT_CHILD_LOCK  = 133;
    public static final int ACT_WINDOW      = 134;

    /**
     * The same object handed to the parent; getters read its fields on every call, so updated
     * fields show up without rebuilding the slave.
     */
    private McbHeatValveInfo mInfo;
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private DefaultDevSettingImpl mDevSettingImpl = null;
    private McbHeatValveTimerExtInterface mExtTimerInterface = null;
    private MacHeatValveShortcutPowerImpl mShortcutPowerImpl = null;

    public McbHeatValveSlave(McbHeatValveInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first leaves only bit 17 set. The same instance is returned each time, so a
        // caller holding it sees later changes.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.htvl_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.htvl_device_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero status colour wins; otherwise the main colour is used.
        int resid = getCommDevStatusRes(true);
        return resid != 0 ? resid : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // 取设备状态资源id
        int resid = getCommDevStatusRes(false);
        // Status text takes priority, then auto mode (mode 1); anything else is shown as manual
        // with its temperature.
        if (resid != 0) {
            ssb.append(ThemeManager.getString(resid));
        } else if (getMode() == 1) {
            ssb.append(ThemeManager.getString(R.string.htvl_mode_auto));
        } else {
            ssb.append(ThemeManager.getString(R.string.htvl_mode_manual)).append(" ");
            // 取手动温度
            float floatTemp = getManualTemp() * 1.0f / 10;
            // Worked values: stored 45 gives 4.5, shown as closed; 305 gives 30.5, shown as open;
            // 215 gives 21.5, shown as a temperature.
            if (floatTemp <= 4.5f) {
                ssb.append(ThemeManager.getString(R.string.htvl_state_close));
            } else if (floatTemp >= 30.5f) {
                ssb.append(ThemeManager.getString(R.string.htvl_state_open));
            } else {
                ssb.append(UiUtils.TempHum.getCentTempDesc(floatTemp, 1));
            }
        }
        // The whole text gets the same colour that getMajorColorRid returns.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // 判断数据是否有效
        if (checkDataValid()) {
            // With invalid data, null is returned and no room temperature is shown.
            return CommAirconModule.generateRoomTemp(getRoomTemp(), 1);
        }
        return null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean toControlPage) {
        // When toControlPage is false, nothing happens and false is returned.
        if (toControlPage) {
            UserAnalysisAgent.Dev.mcbHeatingValve(context);
            Bundle bundle = new Bundle();
            // The handle lets the opened fragment find this device.
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(context, McbHeatValveTabFragment.class, bundle);
            return true;
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.HEAT_VALVE;
    }

    @Override
    public int getIconRidInGwPage(){
        return R.drawable.htvl_dev_icon_in_gw;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Built once, but the handle is set on every fetch so the helper always targets this
        // slave's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbHeatValveDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public String branchId() {
        // Unbound slaves go under the unbind branch; bound ones match
        // McbHeatValveBranchSlave.sBranchId and are grouped there.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return "branch.McbHeatValveSlave";
        }
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.HEAT_VALVE;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        if (mShortcutPowerImpl == null) {
            mShortcutPowerImpl = new MacHeatValveShortcutPowerImpl();
        }
        // The helper is pointed at this slave on every fetch, not only when it is created.
        mShortcutPowerImpl.updateHeatValveSlave(this);
        return mShortcutPowerImpl;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        if (data.hasAction(ActionType.ACTION_POWER)) {
            // Only power-off is handled; a power-on request sends nothing and records no result.
            if (!data.getPower()) {
                // 关闭温度，也关闭了电源
                ClibHeatValveTemp temp = getHeatValveTemp();
                if (temp == null) {
                    // Without stored temperatures, a new object carries the current economy and
                    // heat temperatures, which here fall back to 45.
                    temp = new ClibHeatValveTemp();
                    temp.setEconomyTemp(getEconomyTemp());
                    temp.setHeatTemp(getHeatTemp());
                }
                // 手动温度设为最低值
                temp.setManualTemp((short) 45);
                // Manual temperature 45 means 4.5 degrees, which the descriptions show as closed.
                // The mapped result is recorded as the power action's outcome.
                int rs = ctrlTemp(temp);
                data.addResult(this, ActionType.ACTION_POWER, rs);
            }
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_HEATING;
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mTimerInfo != null) {
            // The handle is written into the shared timer info before returning it; null comes
            // back when there is no timer info.
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mExtTimerInterface == null) {
            mExtTimerInterface = new McbHeatValveTimerExtInterface();
        }
        mExtTimerInterface.setHandle(getHandle());
        return mExtTimerInterface;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call.
        return new McbHeatValveTimerParser();
    }

    @Override
    public int hasAlarm() {
        // Invalid data never raises an alarm; otherwise only low battery reports 2.
        if (!checkDataValid()) {
            return 0;
        }
        if (UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return 2;
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // No typed alarms are declared, which matches parseAlarmType always returning null.
        return new int[] {};
    }

    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object extras) {
        return null;
    }

    @Override
    @Nullable
    public String parseAlarm(int hasAlarm) {
        // Uses the same test as hasAlarm and ignores its argument.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
        }
        return null;
    }

    public ClibHeatValvePeriod[] getHeatValveTimers() {
        return mInfo != null ? mInfo.mPeriods : null;
    }

    public ClibMcbHeatValve getHeatValve() {
        return mInfo != null ? mInfo.mHeatValve : null;
    }

    public ClibHeatValveTemp getHeatValveTemp() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mHeatValveTemp;
        } else {
            return null;
        }
    }

    /**
     * 返回当前工作模式，1为自动模式
     */
    public byte getMode() {
        // Returns 0 with no data, which the description methods treat as manual mode.
        return mInfo != null && mInfo.mHeatValve != null ? mInfo.mHeatValve.mMode : 0;
    }

    public void changeMode(byte mode) {
        if (mInfo != null && mInfo.mHeatValve != null) {
            // Only the cached field changes; no command is sent to the device.
            mInfo.mHeatValve.mMode = mode;
        }
    }

    /**
     * 获取手动模式的设置温度
     */
    public short getManualTemp() {
        if (mInfo != null && mInfo.mHeatValve != null && mInfo.mHeatValve.mHeatValveTemp != null) {
            return mInfo.mHeatValve.mHeatValveTemp.mManualTemp;
        } else {
            // 45 is 4.5 degrees, the value the descriptions show as closed.
            return 45;
        }
    }

    /**
     * 获取定时模式的舒适温度
     */
    public short getHeatTemp() {
        if (mInfo != null && mInfo.mHeatValve != null && mInfo.mHeatValve.mHeatValveTemp != null) {
            return mInfo.mHeatValve.mHeatValveTemp.mHeatTemp;
        } else {
            return 45;
        }
    }

    /**
     * 获取定时模式的经济温度
     */
    public short getEconomyTemp() {
        if (mInfo != null && mInfo.mHeatValve != null && mInfo.mHeatValve.mHeatValveTemp != null) {
            return mInfo.mHeatValve.mHeatValveTemp.mEconomyTemp;
        } else {
            return 45;
        }
    }

    /**
     * 获取当前房间温度
     */
    public float getRoomTemp() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            // Stored in tenths, so 235 becomes 23.5.
            return mInfo.mHeatValve.mCurrentTemp / 10.0f;
        } else {
            return 0.0f;
        }
    }

    /**
     * 获取电池电量
     */
    public byte getBattery() {
        // Battery is 0 with no data, the same fallback McbHeatValveInfo uses for its warning.
        return mInfo != null && mInfo.mHeatValve != null ? mInfo.mHeatValve.mBattery : 0;
    }

    /**
     * 关联窗户已启用
     */
    public boolean isWindowFun() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mWindowFun;
        } else {
            return false;
        }
    }

    /**
     * 童锁已开启
     */
    public boolean isChildLock() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mChildLock;
        } else {
            return false;
        }
    }

    /**
     * 是否支持快捷开关机
     */
    public boolean isSupportShortcutPower() {
        if (mInfo != null) {
            return mInfo.mIsSupportShortcutPower;
        } else {
            return false;
        }
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        if (mInfo != null) {
            return mInfo.mShortcutPower;
        } else {
            return null;
        }
    }

    /**
     * 获取日期参数
     */
    @Nullable
    public ClibHeatValveDate getHeatValveDate() {
        return mInfo != null && mInfo.mHeatValve != null ? mInfo.mHeatValve.mHeatValveDate : null;
    }

    /**
     * 获取几组时间段信息
     */
    @Nullable
    public ClibHeatValvePeriod[] getPeriods() {
        // Gives the same result as getHeatValveTimers.
        return mInfo != null && mInfo.mPeriods != null ? mInfo.mPeriods : null;
    }

    @Nullable
    public ClibHeatValveTimer getConstTempTimer() {
        // Scans timers in array order and returns the first of type 6. Returns null when there is
        // no info, no timers or no match.
        if (mInfo != null && mInfo.mTimerInfo != null && !SysUtils.Arrays.isEmpty(mInfo.mTimerInfo.mTimers)) {
            for (ClibHeatValveTimer timer : mInfo.mTimerInfo.mTimers) {
                if (timer.getType() == 6) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public int ctrlHeatValve(int key, byte value) {
        // The native return code is mapped to the kit's result code.
        return KitRs.clibRsMap(jniCtrlHeatValve(getHandle(), key, value));
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int key, int extra) {
        // Always returns -1 without sending anything.
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    public int ctrlDate(ClibHeatValveDate params) {
        // The JNI-form class name of the parameter type is passed along with the object.
        return KitRs.clibRsMap(jniCtrlDate(getHandle(), JniUtil.toJniClassName(ClibHeatValveDate.class), params));
    }

    @Override
    public int ctrlTemp(ClibHeatValveTemp params) {
        return KitRs.clibRsMap(jniCtrlTemp(getHandle(), JniUtil.toJniClassName(ClibHeatValveTemp.class), params));
    }

    @Override
    public int ctrlPeriod(ClibHeatValvePeriodParam params) {
        return KitRs.clibRsMap(jniCtrlPeriod(getHandle(), JniUtil.toJniClassName(ClibHeatValvePeriodParam.class), params));
    }

    @Override
    public void createLauncher(@NonNull String label) {
        // Without a master, gateway serial 0 is stored in the shortcut.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long gwSn = master != null ? master.getSn() : 0;
        LauncherHelper.showCreateToast(new LauncherHelper(label, R.drawable.htvl_ic_launcher_drawable,
                new LauncherHelper.Builder().setDeviceSn(getSn()).setMasterDeviceSn(gwSn)).create());
    }

    @Override
    public void loadLauncher(Context context) {
        // A launcher shortcut always opens the control page.
        gotoControlPage(context, true);
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.htvl_colorful_dev_ic;
    }

    /**
     * 返回自动或手动模式图标
     */
    @Nullable
    @Override
    public int[] getModeIconRids() {
        // Gives one mode icon with valid data, otherwise an empty array.
        if (checkDataValid()) {
            return new int[] { getMode() == 1 ? R.drawable.cmac_colorful_ic_mode_auto :
                    R.drawable.cmac_colorful_ic_mode_manual };
        }
        return new int[] {};
    }

    /**
     * 简短描述：设备状态，或自动模式、手动温度
     */
    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // Nonzero status text wins. Otherwise the same thresholds as getMajorDesc apply, shortened
        // for auto mode.
        int resid = getShortDevStatusRes(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (resid == 0){
            if (getMode() == 1) {
                ssb.append(ThemeManager.getString(R.string.htvl_short_mode_auto));
            } else {
                // 取手动温度
                float floatTemp = getManualTemp() * 1.0f / 10;
                if (floatTemp <= 4.5f) {
                    ssb.append(ThemeManager.getString(R.string.htvl_state_close));
                } else if (floatTemp >= 30.5f) {
                    ssb.append(ThemeManager.getString(R.string.htvl_state_open));
                } else {
                    ssb.append(UiUtils.TempHum.getCentTempDesc(floatTemp, 1));
                }
            }
        } else {
            ssb.append(ThemeManager.getString(resid));
        }
        // Unlike getMajorDesc, the colour always comes from getShortDevStatusRes(true), with no
        // fallback colour.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Each native call takes the device handle and returns a raw code that the control methods
     * map.
     */
    private static native int jniCtrlHeatValve(int handle, int key, byte val);
    private static native int jniCtrlDate(int handle, String className, ClibHeatValveDate param);
    private static native int jniCtrlTemp(int handle, String className, ClibHeatValveTemp param);
    private static native int jniCtrlPeriod(int handle, String className, ClibHeatValvePeriodParam param);
}
