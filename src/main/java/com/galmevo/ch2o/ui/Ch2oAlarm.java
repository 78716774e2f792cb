/*
 * Maps formaldehyde alarm type codes to localized text. getCh2oAlarmString formats the text for a
 * received alarm with the device name. parseAlarmType returns the text for a bare type code,
 * filled with an empty string. getSupportAlarmTypes lists the three codes that both switches
 * recognise; any other code yields null.
 */
package com.galmevo.ch2o.ui;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class Ch2oAlarm {
    private static final int CH2O_ALARM_EXCEED = 29;
    private static final int CH2O_ALARM_SAFE = 30;

    /**
     * 得到comm alarm字符串
     * @param commAlarmInfo 识别甲醛超标、甲醛安全和低电量报警
     */
    public static String getCh2oAlarmString(String devName, ClibMcbCommAlarmInfo commAlarmInfo) {
        // A missing device name is rejected up front because it is needed as the format argument
        // below.
        if (commAlarmInfo == null || devName == null) {
            return null;
        }
        String alarmInfo = null;
        switch (commAlarmInfo.mType) {
            case CH2O_ALARM_EXCEED:
                alarmInfo = ThemeManager.getString(R.string.ch2o_alarm_exceed);
                break;
            case CH2O_ALARM_SAFE:
                alarmInfo = ThemeManager.getString(R.string.ch2o_alarm_safe);
                break;
            // 低电量
            case 10:
                alarmInfo = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            default:break;
        }
        // The template is formatted with the device name only when a known type matched, so
        // unknown types return null rather than an unformatted string.
        return alarmInfo != null ? SysUtils.Text.format(alarmInfo, devName) : null;
    }


    /**
     * 甲醛的报警类型
     */
    public static int[] getSupportAlarmTypes() {
        return new int[] {10, CH2O_ALARM_EXCEED, CH2O_ALARM_SAFE};
    }

    /**
     * 告警类型解析
     */
    public static String parseAlarmType(int alarmType) {
        String str = null;

        switch (alarmType) {
            case CH2O_ALARM_EXCEED:
                // An empty string goes into the template's placeholder, so the text reads without
                // any device name.
                str = ThemeManager.getString(R.string.ch2o_alarm_exceed, "");
                break;
            case CH2O_ALARM_SAFE:
                str = ThemeManager.getString(R.string.ch2o_alarm_safe, "");
                break;
            // 低电量
            case 10:
                str = ThemeManager.getString(R.string.aicm_com_alarm_low_power, "");
                break;
            default:
                break;
        }
        return str;
    }
}
