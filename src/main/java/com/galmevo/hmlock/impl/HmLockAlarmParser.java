/*
 * Turns numeric lock alarm types into display text; only types 9, 10 and 11 are handled, matching
 * the array getSupportAlarmTypes returns, and any other type yields null. parseAlarmType gives a
 * generic label with no device context, while getCommAlarmString builds the message for a received
 * alarm, adding the user name and the device's display name.
 */
package com.galmevo.hmlock.impl;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.wukit.tools.system.SysUtils;

public class HmLockAlarmParser {
    public static int[] getSupportAlarmTypes() {
        return new int[]{9, 10, 11};
    }

    public static String parseAlarmType(int type) {
        String alarmTypeString = null;
        switch (type) {
            case 11:
                // The open-lock message holds an XX placeholder for the user name; no user is
                // known here, so the placeholder is removed.
                alarmTypeString = ThemeManager.getString(R.string.hmck_alarm_msg_open_lock, "").replaceAll("XX", "");
                break;
            case 10:
                alarmTypeString = ThemeManager.getString(R.string.aicm_com_alarm_low_power, "");
                break;
            case 9:
                alarmTypeString = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock, "");
                break;
            default:
                break;
        }
        return alarmTypeString;
    }

    @Nullable
    public static String getCommAlarmString(McbHmLockSlave mcbHmLockSlave, ClibMcbCommAlarmInfo commAlarmInfo) {
        if (commAlarmInfo == null || mcbHmLockSlave == null) {
            return null;
        }
        String string = null;
        switch (commAlarmInfo.mType) {
            case 11:
                // For open-lock alarms the alarm value is narrowed to a byte and resolved to a
                // user name through the lock device.
                String accountName = McbHmLockSlave.parseUserName(mcbHmLockSlave, (byte) commAlarmInfo.mValue);
                string = ThemeManager.getString(R.string.hmck_alarm_msg_open_lock).replace("XX", accountName);
                break;
            case 10:
                string = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            case 9:
                string = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock);
                break;
            default:
                break;
        }
        // Only a matched type reaches formatting, where the device's display name is inserted;
        // unknown types return null.
        if (string != null) {
            string = SysUtils.Text.format(string, UiUtils.Dev.getDevShowName(mcbHmLockSlave));
        }
        return string;
    }
}
