/*
 * Turns building-lock alarm records and alarm type codes into display text. getCommAlarmString
 * picks a message template from the record type. It fills in an alarm description or a user name,
 * then formats the result with the device's show name. getSupportAlarmTypes lists the seven type
 * codes handled here, and parseAlarmType gives a label for each one. The type codes and alarm
 * descriptions come from McbBldLockHisRecdParser.
 */
package com.galmevo.bldlock.impl;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbBldLockAlarmParser
{
    /**
     * Returns null if either argument is null or the type is not one of the listed lock types.
     */
    public static @Nullable String getCommAlarmString(McbBldLockSlave slave, ClibMcbCommAlarmInfo alarmInfo)
    {
        if(slave == null || alarmInfo == null)
            return null;

        String msg = null;
        switch(alarmInfo.mType)
        {
            case McbBldLockHisRecdParser.TYPE_LOCK_ALARM:
                msg = ThemeManager.getString(R.string.bldl_alarm_msg_alarm);
                // Only the low four bits of mValue select the alarm kind, so a value of 0x23 looks
                // up kind 0x03, TYPE_ALARM_LOW_POWER.
                String type = McbBldLockHisRecdParser.getAlarmDesc((byte) (alarmInfo.mValue & 0x0F), (byte) (alarmInfo.mValue & 0x00));
                msg = msg.replaceAll("XX", type);
            break;

            case McbBldLockHisRecdParser.TYPE_LOCK_APP:
                msg =  ThemeManager.getString(R.string.bldl_alarm_msg_open_lock);
                // App unlocks carry no user, so the literal "APP" is used in place of a user name.
                msg = msg.replaceAll("XX", "APP");
                break;

            case McbBldLockHisRecdParser.TYPE_LOCK_CARD:
            case McbBldLockHisRecdParser.TYPE_LOCK_FINGER:
            case McbBldLockHisRecdParser.TYPE_LOCK_PASSWORD:
            case McbBldLockHisRecdParser.TYPE_LOCK_REMOTE:
            case McbBldLockHisRecdParser.TYPE_LOCK_KEY:
                msg =  ThemeManager.getString(R.string.bldl_alarm_msg_open_lock);
                // The type is shifted to bit 16 and up and OR-ed with mValue to form the id passed
                // to parseUserName. For type 12 and value 5 this gives 0x0C0005, the same layout
                // that McbBldLockHisRecdParser builds from record bytes.
                String userName = McbBldLockSlave.parseUserName(slave, alarmInfo.mType << 16 | alarmInfo.mValue);
                msg = msg.replace("XX", userName);
            break;

            default:
                break;
        }

        if (msg != null) {
            // Only the matched branches reach this. Unmatched types keep msg null, so it is
            // returned unformatted.
            msg = SysUtils.Text.format(msg, UiUtils.Dev.getDevShowName(slave));
        }
        return msg;
    }

    /**
     * A new array is built on each call, so a caller can change it without affecting others.
     */
    public static int[] getSupportAlarmTypes()
    {
        return new int[] {
                /* 指纹开锁触发*/
                McbBldLockHisRecdParser.TYPE_LOCK_FINGER,
                 /*密码开锁触发*/
                McbBldLockHisRecdParser.TYPE_LOCK_PASSWORD,
                 /* 卡开锁触发*/
                McbBldLockHisRecdParser.TYPE_LOCK_CARD,
                 /*手机远程开锁触发*/
                McbBldLockHisRecdParser.TYPE_LOCK_REMOTE,
                 /*钥匙开锁触发*/
                McbBldLockHisRecdParser.TYPE_LOCK_KEY,
                 /*APP开锁触发*/
                McbBldLockHisRecdParser.TYPE_LOCK_APP,
                 /* 锁警报 */
                McbBldLockHisRecdParser.TYPE_LOCK_ALARM,
        };
    }

    /**
     * Each unlock type wraps its method name in the shared lock format. The alarm type uses the
     * common alarm string with an empty argument, and any other code returns null.
     */
    public static String parseAlarmType(int alarmType)
    {
        String desc = null;
        switch (alarmType) {
            case McbBldLockHisRecdParser.TYPE_LOCK_FINGER:
                desc = ThemeManager.getString(R.string.bldl_alarm_type_lock_format, ThemeManager.getString(R.string.bldl_alarm_type_fp));
                break;
            case McbBldLockHisRecdParser.TYPE_LOCK_PASSWORD:
                desc = ThemeManager.getString(R.string.bldl_alarm_type_lock_format, ThemeManager.getString(R.string.bldl_alarm_type_pwd));
                break;
            case McbBldLockHisRecdParser.TYPE_LOCK_CARD:
                desc = ThemeManager.getString(R.string.bldl_alarm_type_lock_format, ThemeManager.getString(R.string.bldl_alarm_type_card));
                break;
            case McbBldLockHisRecdParser.TYPE_LOCK_REMOTE:
                desc = ThemeManager.getString(R.string.bldl_alarm_type_lock_format, ThemeManager.getString(R.string.bldl_alarm_type_remote));
                break;
            case McbBldLockHisRecdParser.TYPE_LOCK_KEY:
                desc = ThemeManager.getString(R.string.bldl_alarm_type_lock_format, ThemeManager.getString(R.string.bldl_alarm_type_key));
                break;
            case McbBldLockHisRecdParser.TYPE_LOCK_APP:
                desc = ThemeManager.getString(R.string.bldl_alarm_type_lock_format, ThemeManager.getString(R.string.bldl_alarm_type_app));
                break;
            case McbBldLockHisRecdParser.TYPE_LOCK_ALARM:
                desc = ThemeManager.getString(R.string.aicm_com_alarm, "");
                break;
            default:
                break;

        }
        return desc;
    }
}
