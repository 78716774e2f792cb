/*
 * Turns multi-sensor alarm codes 0x09 to 0x15 into localized text and lists the codes supported.
 * parseAlarmMsg and parseAlarmType share the same code-to-string table. The first fills the
 * template with the device name, and the second fills it with an empty string and trims the result
 * to get a bare type label. getSupportAlarmTypes returns the same codes as the private constants,
 * so a new alarm kind needs a constant, an array entry and a case in both switches.
 */
package com.galmevo.multisensor6.impl;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Holds only static members and keeps no state.
 */
public final class Mul6SensorHelper {

    /**
     * Alarm codes 9 to 21, the same values the switches below write as hex literals 0x09 to 0x15.
     * For example, SENSOR_6IN1_LOW_BATTERY is 18, which is case 0x12.
     */
    private final static int SENSOR_6IN1_INDUCTION = 9;
    private final static int SENSOR_6IN1_TEMP_HUM = 10;
    private final static int SENSOR_6IN1_WATER = 11;
    private final static int SENSOR_6IN1_VIBRATE = 12;
    private final static int SENSOR_6IN1_CH2O = 13;
    private final static int SENSOR_6IN1_PM25 = 14;
    private final static int SENSOR_6IN1_CO2 = 15;
    private final static int SENSOR_6IN1_TVOC = 16;
    private final static int SENSOR_6IN1_NOISE = 17;
    private final static int SENSOR_6IN1_LOW_BATTERY = 18;
    private final static int SENSOR_6IN1_BURNING_GAS = 19;
    private final static int SENSOR_6IN1_SMOKE = 20;
    private final static int SENSOR_6IN1_CO = 21;

    /**
     * Looks up the template by alarm.mType, then formats it with devName after passing devName
     * through SysUtils.Text.stringNotNull. An mType outside 0x09 to 0x15 leaves alarmMsg empty,
     * and the empty string still goes through the format call.
     */
    public static String parseAlarmMsg(String devName, @NonNull ClibMcbCommAlarmInfo alarm) {
        String alarmMsg = "";
        switch (alarm.mType) {
            case 0x09:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_induction);
                break;
            case 0x0a:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_temp_humi);
                break;
            case 0x0b:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_water);
                break;
            case 0x0c:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_vibrate);
                break;
            case 0x0d:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_ch2o);
                break;
            case 0x0e:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_pm25);
                break;
            case 0x0f:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_co2);
                break;
            case 0x10:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_tvoc);
                break;
            case 0x11:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_noise);
                break;
            case 0x12:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_low_battery);
                break;
            case 0x13:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_burning_gas);
                break;
            case 0x14:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_smoke);
                break;
            case 0x15:
                alarmMsg = ThemeManager.getString(R.string.mul6_push_alarm_co);
                break;
            default: break;
        }

        return SysUtils.Text.format(alarmMsg,SysUtils.Text.stringNotNull(devName));
    }

    /**
     * Builds a new array on every call, holding all thirteen codes in ascending order from 9 to
     * 21, so a caller changing its copy does not affect later calls.
     */
    public static int[] getSupportAlarmTypes() {

        return new int[] {
                SENSOR_6IN1_INDUCTION, SENSOR_6IN1_TEMP_HUM, SENSOR_6IN1_WATER,
                SENSOR_6IN1_VIBRATE, SENSOR_6IN1_CH2O, SENSOR_6IN1_PM25,
                SENSOR_6IN1_CO2, SENSOR_6IN1_TVOC, SENSOR_6IN1_NOISE,
                SENSOR_6IN1_LOW_BATTERY, SENSOR_6IN1_BURNING_GAS, SENSOR_6IN1_SMOKE,
                SENSOR_6IN1_CO
        };
    }

    /**
     * Uses the same table as parseAlarmMsg but fills the template argument with an empty string
     * and trims surrounding whitespace from the result. An unknown type returns the empty string
     * directly and skips the format call.
     */
    public static String parseAlarmType(int type) {
        String desc = "";
        switch (type) {
            case 0x09:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_induction);
                break;
            case 0x0a:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_temp_humi);
                break;
            case 0x0b:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_water);
                break;
            case 0x0c:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_vibrate);
                break;
            case 0x0d:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_ch2o);
                break;
            case 0x0e:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_pm25);
                break;
            case 0x0f:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_co2);
                break;
            case 0x10:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_tvoc);
                break;
            case 0x11:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_noise);
                break;
            case 0x12:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_low_battery);
                break;
            case 0x13:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_burning_gas);
                break;
            case 0x14:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_smoke);
                break;
            case 0x15:
                desc = ThemeManager.getString(R.string.mul6_push_alarm_co);
                break;
            default: break;
        }
        return SysUtils.Text.isEmpty(desc) ? desc : SysUtils.Text.format(desc, "").trim();
    }
}
