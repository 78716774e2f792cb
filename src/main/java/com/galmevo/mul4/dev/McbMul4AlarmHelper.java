/*
 * Maps the seven consecutive push-alarm codes of the 4-in-1 detector, 0x6C through 0x72, to
 * localized text resolved through ThemeManager. getJd4in1AlarmMsg builds a device-specific
 * notification message from an alarm info's type. parseAlarmType gives a bare description for a
 * type code, and getSupportAlarmType lists the same seven codes for callers. Both switches cover
 * the same codes and differ only for 0x72, which uses mul4_push_alarm in the message and
 * mul4_push_alarm_multi in the description.
 */
package com.galmevo.mul4.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mul4.R;

public final class McbMul4AlarmHelper {


    /**
     * These codes are compared against ClibMcbCommAlarmInfo.mType and against the alarmType passed
     * to parseAlarmType; any value outside 0x6C through 0x72 falls to the default branches.
     */
    public static final int JD4IN1_PUSH_ALARM_CO2 = 0x6C;
    public static final int JD4IN1_PUSH_ALARM_NOISE = 0x6D;
    public static final int JD4IN1_PUSH_ALARM_TEMP_LOW = 0x6E;
    public static final int JD4IN1_PUSH_ALARM_TEMP_HIGH = 0x6F;
    public static final int JD4IN1_PUSH_ALARM_WET_LOW = 0x70;
    public static final int JD4IN1_PUSH_ALARM_WET_HIGH = 0x71;
    public static final int JD4IN1_PUSH_ALARM = 0x72;

    /**
     * 获取4合1发送的报警消息
     * @param devName 设备显示名称
     * @param info 报警信息
     * @return 报警消息
     */
    public static String getJd4in1AlarmMsg(String devName, @NonNull ClibMcbCommAlarmInfo info) {
        // Starting from the empty string means an unrecognized mType yields an empty result rather
        // than null, and McbMul4Slave then treats that as no notification.
        String msg = "";

        switch (info.mType) {
            case JD4IN1_PUSH_ALARM_CO2:
                msg = ThemeManager.getString(R.string.mul4_push_alarm_co2);
                break;
            case JD4IN1_PUSH_ALARM_NOISE:
                msg = ThemeManager.getString(R.string.mul4_push_alarm_noise);
                break;
            case JD4IN1_PUSH_ALARM_TEMP_LOW:
                msg = ThemeManager.getString(R.string.mul4_push_alarm_temp_low);
                break;
            case JD4IN1_PUSH_ALARM_TEMP_HIGH:
                msg = ThemeManager.getString(R.string.mul4_push_alarm_temp_high);
                break;
            case JD4IN1_PUSH_ALARM_WET_LOW:
                msg = ThemeManager.getString(R.string.mul4_push_alarm_wet_low);
                break;
            case JD4IN1_PUSH_ALARM_WET_HIGH:
                msg = ThemeManager.getString(R.string.mul4_push_alarm_wet_high);
                break;
            case JD4IN1_PUSH_ALARM:
                msg = ThemeManager.getString(R.string.mul4_push_alarm);
                break;
            default:break;
        }
        // devName is the only format argument, so the resource text decides whether and where the
        // name appears; String.format ignores the argument if the text has no specifier, and
        // formatting an empty msg returns an empty string.
        return String.format(msg, devName);
    }

    /**
     * 获取4合1报警类型
     * @return int[]
     */
    public static int[] getSupportAlarmType() {
        // A fresh array is built on every call, so a caller that modifies the result cannot affect
        // later callers.
        int[] alarmTypes = {
                JD4IN1_PUSH_ALARM_CO2,
                JD4IN1_PUSH_ALARM_NOISE,
                JD4IN1_PUSH_ALARM_TEMP_LOW,
                JD4IN1_PUSH_ALARM_TEMP_HIGH,
                JD4IN1_PUSH_ALARM_WET_LOW,
                JD4IN1_PUSH_ALARM_WET_HIGH,
                JD4IN1_PUSH_ALARM
        };
        return alarmTypes;
    }

    /**
     * 解析4合1报警类型
     *
     * @param alarmType 报警类型
     * @param extra     额外的动态参数
     * @return string
     */
    @Nullable
    public static String parseAlarmType(int alarmType, Object extra) {
        String value ;
        switch (alarmType) {
            case JD4IN1_PUSH_ALARM_CO2:
                value = ThemeManager.getString(R.string.mul4_push_alarm_co2);
                break;
            case JD4IN1_PUSH_ALARM_NOISE:
                value = ThemeManager.getString(R.string.mul4_push_alarm_noise);
                break;
            case JD4IN1_PUSH_ALARM_TEMP_LOW:
                value = ThemeManager.getString(R.string.mul4_push_alarm_temp_low);
                break;
            case JD4IN1_PUSH_ALARM_TEMP_HIGH:
                value = ThemeManager.getString(R.string.mul4_push_alarm_temp_high);
                break;
            case JD4IN1_PUSH_ALARM_WET_LOW:
                value = ThemeManager.getString(R.string.mul4_push_alarm_wet_low);
                break;
            case JD4IN1_PUSH_ALARM_WET_HIGH:
                value = ThemeManager.getString(R.string.mul4_push_alarm_wet_high);
                break;
            case JD4IN1_PUSH_ALARM:
                value = ThemeManager.getString(R.string.mul4_push_alarm_multi);
                break;
            default:
                // Unknown codes return null, matching the @Nullable contract, whereas
                // getJd4in1AlarmMsg returns an empty string for the same case.
                value = null;
                break;
        }
        return value;
    }
}
