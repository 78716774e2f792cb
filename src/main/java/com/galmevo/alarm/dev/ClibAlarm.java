/*
 * Turns numeric alarm codes from three kinds of alarm info objects into localized UI text. Each
 * lookup picks a string resource by code and passes the item name as the only argument to
 * SysUtils.Text.format. A lookup returns null when either input is null or the code is not
 * handled. parseCommAlarmType covers the same communal type codes as getCommAlarmString. It fills
 * the template with an empty string instead of a name and does not format the result afterwards.
 */
package com.galmevo.alarm.dev;

import android.support.annotation.Nullable;

import com.galmevo.alarm.R;
import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.data.ClibMcbDetectAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 报警相关常量
 */
public final class ClibAlarm {
    // 布尔值的定义
    public final static byte SF_VALUE_FALSE = 0;
    public final static byte SF_VALUE_TRUE = 1;


    /**
     * 获取动测报警码字符文本
     *
     * @param tag  动测报警项名称
     * @param info 动测报警信息
     * @return 报警信息ui文本
     */
    @Nullable
    public static String getDetectAlarmString(String tag, ClibMcbDetectAlarmInfo info) {
        // If either argument is null, the method returns null before reading any resource, so
        // callers must allow a null result.
        if (info == null || tag == null) {
            return null;
        }
        String message = null;
        // mInfoType picks a pair of strings, and mValue picks one of the pair. Type 0 gives safe
        // for 0 and alarm for 1. Type 1 is reversed, giving low power for 1 and full power for 0.
        // Type 2 gives the notify_some string for 0 and notify_none for 1. Any other mValue, such
        // as type 0 with value 2, leaves message null.
        switch (info.mInfoType) {
            case 0:
                if (info.mValue == 0) {
                    message = ThemeManager.getString(R.string.aicm_com_safe);
                } else if (info.mValue == 1) {
                    message = ThemeManager.getString(R.string.aicm_com_alarm);
                }
                break;
            case 1:
                if (info.mValue == 1) {
                    message = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                } else if (info.mValue == 0) {
                    message = ThemeManager.getString(R.string.aicm_com_alarm_full_power);
                }
                break;
            case 2:
                if (info.mValue == 0) {
                    message = ThemeManager.getString(R.string.aicm_com_notify_some);
                } else if (info.mValue == 1) {
                    message = ThemeManager.getString(R.string.aicm_com_notify_none);
                }
                break;
            default:
                break;
        }

        // tag is the only format argument, so the chosen template receives the item name. For
        // example, type 1 with value 0 yields the full-power text formatted with tag.
        if (message != null) {
            return SysUtils.Text.format(message, tag);
        }
        return null;
    }

    /**
     * 获取报警码字符文本
     *
     * @param name      报警项名称，如 门磁1
     * @param alarmInfo 报警信息
     * @return 报警信息ui文本
     */
    @Nullable
    public static String getAlarmString(String name, ClibMcbAlarmInfo alarmInfo) {
        if (alarmInfo == null || name == null) {
            return null;
        }
        String message = null;
        // Only type 0 reads mValue. Value 1 gives the open-door text, and every other value, such
        // as 0 or 5, gives the close-door text. Types 1 to 4 ignore mValue entirely.
        switch (alarmInfo.mInfoType) {
            case 0:
                if (alarmInfo.mValue == 1) {
                    message = ThemeManager.getString(R.string.aicm_com_alarm_open_door);
                } else {
                    message = ThemeManager.getString(R.string.aicm_com_alarm_close_door);
                }
                break;
            case 1:
                message = ThemeManager.getString(R.string.aicm_com_alarm_unexpect_vibrate);
                break;
            case 2:
                message = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock);
                break;
            case 3:
                message = ThemeManager.getString(R.string.aicm_com_info_body);
                break;
            case 4:
                message = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            default:
                break;
        }

        // message stays null for any mInfoType outside 0 to 4, so those codes return null instead
        // of a formatted string.
        if (message != null) {
            return SysUtils.Text.format(message, name);
        }
        return null;
    }

    /**
     * 获取报警码字符文本
     *
     * @param name      报警项名称，如 门磁1
     * @param alarmInfo 报警信息
     * @return 报警信息ui文本
     */
    @Nullable
    public static String getCommAlarmString(String name, ClibMcbCommAlarmInfo alarmInfo) {
        if (alarmInfo == null || name == null) {
            return null;
        }

        String message = null;
        // This method switches on mType, not mInfoType. Only codes 8 to 12 and 14 are handled, so
        // code 13 or anything else falls to default and returns null.
        switch (alarmInfo.mType) {
            case 14:
                message = ThemeManager.getString(R.string.aicm_com_alarm);
                break;
            case 11:
                message = ThemeManager.getString(R.string.aicm_com_alarm_open_door);
                break;
            case 12:
                message = ThemeManager.getString(R.string.aicm_com_alarm_close_door);
                break;
            case 9:
                message = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock);
                break;
            case 8:
                message = ThemeManager.getString(R.string.aicm_com_alarm_unexpect_vibrate);
                break;
            case 10:
                message = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            default:
                break;
        }

        if (message != null) {
            return SysUtils.Text.format(message, name);
        }
        return null;
    }

    /**
     * The method takes a plain int, so it needs no null check. Changing a code here without
     * changing getCommAlarmString makes the two methods disagree.
     */
    @Nullable
    public static String parseCommAlarmType(int type) {
        String message = null;
        switch (type) {
            case 14:
                message = ThemeManager.getString(R.string.aicm_com_alarm, "");
                break;
            case 11:
                message = ThemeManager.getString(R.string.aicm_com_alarm_open_door, "");
                break;
            case 12:
                message = ThemeManager.getString(R.string.aicm_com_alarm_close_door, "");
                break;
            case 9:
                message = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock, "");
                break;
            case 8:
                message = ThemeManager.getString(R.string.aicm_com_alarm_unexpect_vibrate, "");
                break;
            case 10:
                message = ThemeManager.getString(R.string.aicm_com_alarm_low_power, "");
                break;
            default:
                break;
        }
        // Returns null for any type other than 8 to 12 or 14.
        return message;
    }

}
