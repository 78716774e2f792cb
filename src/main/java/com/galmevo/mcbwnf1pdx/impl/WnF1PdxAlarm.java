/*
 * Builds alarm message and alarm-type text for this device from five fixed alarm codes, 128 to
 * 132. For switch-on and switch-off alarms, the alarm's value is taken as the trigger and turned
 * into a label by McbWnF1PdxHisRecdParser.getF1PdxOnOffType. getSupportAlarmType lists the same
 * five codes.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class WnF1PdxAlarm {

    private static final int F1_PDX_POWER_THRESHOLD     = 128;  // 功率异常
    private static final int F1_PDX_LOAD_THRESHOLD      = 129;  // 负载异常
    private static final int F1_PDX_SWITCH_ON           = 130;  // 开
    private static final int F1_PDX_SWITCH_OFF          = 131;  // 关
    private static final int F1_PDX_CURRENT_THRESHOLD   = 132;  // 电流阈值

    @Nullable
    public static String getCommAlarmString(String goName, ClibMcbCommAlarmInfo info) {
        // A null alarm or an empty device name yields null rather than a partial message.
        if (null == info || SysUtils.Text.isEmpty(goName)) {
            return null;
        }

        String alarmStr = null;
        // Alarm types outside the five codes leave alarmStr null, so callers must handle a null
        // result.
        switch (info.mType) {
            case F1_PDX_SWITCH_ON:
                // The value is used as the trigger code. A value such as 2 gives the button label,
                // and an unknown value gives an empty label inside the formatted message.
                String onType = McbWnF1PdxHisRecdParser.getF1PdxOnOffType(info.mValue);
                alarmStr = ThemeManager.getString(R.string.wnf1_alarm_power_on, goName, onType);
                break;
            case F1_PDX_SWITCH_OFF:
                String offType = McbWnF1PdxHisRecdParser.getF1PdxOnOffType(info.mValue);
                alarmStr = ThemeManager.getString(R.string.wnf1_alarm_power_off, goName, offType);
                break;
            case F1_PDX_POWER_THRESHOLD:
                alarmStr = ThemeManager.getString(R.string.wnf1_alarm_power_threshold, goName);
                break;
            case F1_PDX_LOAD_THRESHOLD:
                alarmStr = ThemeManager.getString(R.string.wnf1_alarm_load_threshold, goName);
                break;
            case F1_PDX_CURRENT_THRESHOLD:
                alarmStr = ThemeManager.getString(R.string.wnf1_alarm_current_threshold, goName);
                break;
        }

        return alarmStr;
    }

    /**
     * A new array is returned on each call, so callers may modify it. The order is the three
     * threshold alarms, then on, then off.
     */
    public static int[] getSupportAlarmType() {
        return new int[]{
                F1_PDX_POWER_THRESHOLD,
                F1_PDX_LOAD_THRESHOLD,
                F1_PDX_CURRENT_THRESHOLD,
                F1_PDX_SWITCH_ON,
                F1_PDX_SWITCH_OFF
        };
    }

    @Nullable
    public static String parseAlarmType(int type, Object extra) {
        String typeDesc = null;
        switch (type) {
            case F1_PDX_SWITCH_ON:
                typeDesc = ThemeManager.getString(R.string.wnf1_alarm_type_power_on);
                break;
            case F1_PDX_SWITCH_OFF:
                typeDesc = ThemeManager.getString(R.string.wnf1_alarm_type_power_off);
                break;
            case F1_PDX_POWER_THRESHOLD:
                typeDesc = ThemeManager.getString(R.string.wnf1_alarm_type_power_threshold);
                break;
            case F1_PDX_LOAD_THRESHOLD:
                typeDesc = ThemeManager.getString(R.string.wnf1_alarm_type_load_threshold);
                break;
            case F1_PDX_CURRENT_THRESHOLD:
                typeDesc = ThemeManager.getString(R.string.wnf1_alarm_type_current_threshold);
                break;
        }
        return typeDesc;
    }
}
