/*
 * Maps alarm codes from ClibMcbAlarmInfo.mInfoType to localized warning texts. getAlarmString puts
 * the sub-device name into templated texts. parseAlarmType gives the same texts without a name.
 * getSupportAlarmTypes lists the eleven codes that both switches handle. Codes outside that set
 * give null in both lookups.
 */
package com.galmevo.ytlock.impl;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ytlock.R;

public class YtLockAlarm {

    /**
     * Alarm codes as carried in mInfoType. Codes 9 to 12 are matched as bare literals in the
     * switches below rather than through constants.
     */
    private static final int ALARM_TYPE_BROKE_DOOR = 0x08;
    private static final int ALARM_TYPE_INVALID_PWD = 0x17;
    private static final int ALARM_TYPE_OPEN_LOCK = 0x14;
    private static final int ALARM_TYPE_CLOSE_LOCK = 0x15;
    private static final int ALARM_TYPE_DOOR_BELL = 0x1C;
    private static final int ALARM_TYPE_INVALID_CARD = 0x1B;
    private static final int ALARM_TYPE_INVALID_FP = 0x1A;


    /**
     * Returns null when either argument is null or when mInfoType matches no case, so a caller
     * gets null both for bad input and for unsupported codes. The device name fills the format
     * argument of the templated texts. The invasion and doorbell cases use texts without an
     * argument and ignore it.
     */
    @Nullable
    public static String getAlarmString(String subNameStr, ClibMcbAlarmInfo info) {
        if (info != null && subNameStr != null) {
            String warningStr = null;
            switch (info.mInfoType) {
                case ALARM_TYPE_BROKE_DOOR:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_alarm_unexpect_vibrate, subNameStr);
                    break;
                // Codes 9 to 12 select the aicm_com_alarm_force_open_lock, low_power, open_door
                // and close_door texts, each formatted with the device name.
                case 9:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_alarm_force_open_lock, subNameStr);
                    break;
                case 10:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_alarm_low_power, subNameStr);
                    break;
                case 11:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_alarm_open_door, subNameStr);
                    break;
                case 12:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_alarm_close_door, subNameStr);
                    break;
                case ALARM_TYPE_INVALID_PWD:
                    warningStr = ThemeManager.getString(R.string.ylck_his_invasion_password);
                    break;
                case ALARM_TYPE_OPEN_LOCK:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_open_door_alarm, subNameStr);
                    break;
                case ALARM_TYPE_CLOSE_LOCK:
                    warningStr = ThemeManager.getString(
                            R.string.aicm_com_close_door_alarm, subNameStr);
                    break;
                case ALARM_TYPE_DOOR_BELL:
                    warningStr = ThemeManager.getString(R.string.ylck_his_doorbell);
                    break;
                case ALARM_TYPE_INVALID_CARD:
                    warningStr = ThemeManager.getString(R.string.ylck_his_invasion_card);
                    break;
                case ALARM_TYPE_INVALID_FP:
                    warningStr = ThemeManager.getString(R.string.ylck_his_invasion_finger);
                    break;
                default:
                    break;
            }
            return warningStr;
        }
        return null;
    }

    /**
     * Lists the same eleven codes the two switches handle, so a new code must be added in all
     * three places or it would yield a null text. A new array is built on each call, so callers
     * may change it freely.
     */
    public static int[] getSupportAlarmTypes() {
        return new int[] {
                ALARM_TYPE_BROKE_DOOR,
                9,
                10,
                11,
                12,
                ALARM_TYPE_OPEN_LOCK,
                ALARM_TYPE_CLOSE_LOCK,
                ALARM_TYPE_INVALID_PWD,
                ALARM_TYPE_INVALID_FP,
                ALARM_TYPE_INVALID_CARD,
                ALARM_TYPE_DOOR_BELL,
        };
    }

    /**
     * Uses the same code-to-text mapping as getAlarmString, but templated texts get an empty
     * string where getAlarmString passes the sub-device name. Unknown codes return null. Since
     * type is a primitive, there is no null input to guard.
     */
    public static String parseAlarmType(int type) {
        String alarmTip = null;
        switch (type) {
            case ALARM_TYPE_BROKE_DOOR:
                alarmTip = ThemeManager.getString(R.string.aicm_com_alarm_unexpect_vibrate, "");
                break;
            case 9:
                alarmTip = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock, "");
                break;
            case 10:
                alarmTip = ThemeManager.getString(R.string.aicm_com_alarm_low_power, "");
                break;
            case 11:
                alarmTip = ThemeManager.getString(R.string.aicm_com_alarm_open_door, "");
                break;
            case 12:
                alarmTip = ThemeManager.getString(R.string.aicm_com_alarm_close_door, "");
                break;
            case ALARM_TYPE_INVALID_PWD:
                alarmTip = ThemeManager.getString(R.string.ylck_his_invasion_password);
                break;
            case ALARM_TYPE_OPEN_LOCK:
                alarmTip = ThemeManager.getString(R.string.aicm_com_open_door_alarm, "");
                break;
            case ALARM_TYPE_CLOSE_LOCK:
                alarmTip = ThemeManager.getString(R.string.aicm_com_close_door_alarm,
                        "");
                break;
            case ALARM_TYPE_DOOR_BELL:
                alarmTip = ThemeManager.getString(R.string.ylck_his_doorbell);
                break;
            case ALARM_TYPE_INVALID_CARD:
                alarmTip = ThemeManager.getString(R.string.ylck_his_invasion_card);
                break;
            case ALARM_TYPE_INVALID_FP:
                alarmTip = ThemeManager.getString(R.string.ylck_his_invasion_finger);
                break;
            default:
                break;
        }
        return alarmTip;
    }
}
