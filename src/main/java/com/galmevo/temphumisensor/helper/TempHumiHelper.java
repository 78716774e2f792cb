/*
 * Turns temperature/humidity sensor alarm codes into localized text. parseAlarmMsg builds a
 * message that names the device, and parseAlarmType builds the same kind of text from a bare type
 * code. getSupportAlarmType lists the codes this sensor reports. Both parsers map the eight codes
 * 0x0010–0x0017 to their own string resources and pass every other code to ClibAlarm's common
 * alarm handling. A new sensor code therefore needs a constant, a case in both switches and an
 * entry in the supported list.
 */
package com.galmevo.temphumisensor.helper;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.temphumisensor.R;

/**
 * 温湿度传感器的帮助类
 */
public class TempHumiHelper {
    /**
     * Alarm type codes matched against ClibMcbCommAlarmInfo.mType. They form the block 0x0010 to
     * 0x0017; codes in that block are handled here and all others by ClibAlarm.
     */
    private static final int TEMP_HUM_HIGH_TEMP                 = 0x0011;
    private static final int TEMP_HUM_LOW_TEMP                  = 0x0010;
    private static final int TEMP_HUM_LOW_HUMI                  = 0x0012;
    private static final int TEMP_HUM_LOW_HUMI_AND_LOW_TEMP     = 0x0013;
    private static final int TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP    = 0x0014;
    private static final int TEMP_HUM_HIGH_HUMI                 = 0x0015;
    private static final int TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP    = 0x0016;
    private static final int TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP   = 0x0017;

    /**
     * 解析设备通用告警类型数据
     * @param devName 设备名称
     * @param alarmInfo 告警对象
     * @return 解析出的文本信息
     */
    public static String parseAlarmMsg(String devName, ClibMcbCommAlarmInfo alarmInfo) {
        // The starting value is always replaced, because every branch, default included, assigns
        // msg.
        String msg = "";
        // Reads alarmInfo.mType with no null check, so alarmInfo must be non-null. Each resource
        // is formatted with devName as its argument; for example, code 0x0011 gives the
        // tmhm_high_temp text for that device.
        switch (alarmInfo.mType){
            case TEMP_HUM_LOW_TEMP:
                msg = ThemeManager.getString(R.string.tmhm_low_temp, devName);
                break;
            case TEMP_HUM_HIGH_TEMP:
                msg = ThemeManager.getString(R.string.tmhm_high_temp, devName);
                break;
            case TEMP_HUM_LOW_HUMI:
                msg = ThemeManager.getString(R.string.tmhm_low_humi, devName);
                break;
            case TEMP_HUM_LOW_HUMI_AND_LOW_TEMP:
                msg = ThemeManager.getString(R.string.tmhm_low_humi_and_low_temp, devName);
                break;
            case TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP:
                msg = ThemeManager.getString(R.string.tmhm_low_humi_and_high_temp, devName);
                break;
            case TEMP_HUM_HIGH_HUMI:
                msg = ThemeManager.getString(R.string.tmhm_high_humi, devName);
                break;
            case TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP:
                msg = ThemeManager.getString(R.string.tmhm_high_humi_and_low_temp, devName);
                break;
            case TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP:
                msg = ThemeManager.getString(R.string.tmhm_high_humi_and_high_temp, devName);
                break;
            default:
                // Codes outside 0x0010–0x0017 fall back to the shared formatter, which receives
                // the whole alarm object rather than only the type.
                msg = ClibAlarm.getCommAlarmString(devName, alarmInfo);
                break;
        }

        return msg;
    }

    public static int[] getSupportAlarmType() {
        // Holds the literal 10 followed by all eight constants above. A new array is built on each
        // call, so a caller that changes it does not affect later results.
        return new int[] {
                10,
                TEMP_HUM_LOW_TEMP,
                TEMP_HUM_HIGH_TEMP,
                TEMP_HUM_LOW_HUMI,
                TEMP_HUM_LOW_HUMI_AND_LOW_TEMP,
                TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP,
                TEMP_HUM_HIGH_HUMI,
                TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP,
                TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP
        };
    }

    /**
     * 解析设备通用告警类型数据
     * @param alarmType 告警类型
     * @return 解析出的文本信息
     */
    public static String parseAlarmType(int alarmType) {
        String strType = "";
        // Uses the same code-to-resource mapping as parseAlarmMsg, keyed on a bare int and with no
        // device name given to the format. Unknown codes go to ClibAlarm.parseCommAlarmType.
        switch (alarmType) {
            case TEMP_HUM_LOW_TEMP:
                strType = ThemeManager.getString(R.string.tmhm_low_temp, "");
                break;
            case TEMP_HUM_HIGH_TEMP:
                strType = ThemeManager.getString(R.string.tmhm_high_temp, "");
                break;
            case TEMP_HUM_LOW_HUMI:
                strType = ThemeManager.getString(R.string.tmhm_low_humi, "");
                break;
            case TEMP_HUM_LOW_HUMI_AND_LOW_TEMP:
                strType = ThemeManager.getString(R.string.tmhm_low_humi_and_low_temp, "");
                break;
            case TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP:
                strType = ThemeManager.getString(R.string.tmhm_low_humi_and_high_temp, "");
                break;
            case TEMP_HUM_HIGH_HUMI:
                strType = ThemeManager.getString(R.string.tmhm_high_humi, "");
                break;
            case TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP:
                strType = ThemeManager.getString(R.string.tmhm_high_humi_and_low_temp, "");
                break;
            case TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP:
                strType = ThemeManager.getString(R.string.tmhm_high_humi_and_high_temp, "");
                break;
            default:
                strType = ClibAlarm.parseCommAlarmType(alarmType);
                break;
        }
        return strType;
    }
}
