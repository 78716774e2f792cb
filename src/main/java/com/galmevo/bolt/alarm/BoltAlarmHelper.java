/*
 * Turns bolt alarm records into display strings. getAlarmString and getCommAlarmString both choose
 * a template by type value: the unlock-timeout type uses the bolt string resource, and any other
 * type is handed to ClibAlarm. The chosen template is then formatted with the device name.
 * parseAlarmType makes the same split on a bare type value, with no record and no device name.
 */
package com.galmevo.bolt.alarm;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * bolt 报警字符串辅助类
 */
public final class BoltAlarmHelper {
    /**锁开锁超时报警类型*/
    public static final int LOCK_ALARM_UNLOCK_TIMEOUT = 13;

    /**
     * 获取报警字符串
     * @param nick 设备名字
     * @param info 报警信息
     * @return 报警标题字符串
     */
    @Nullable
    public static String getAlarmString(String nick, ClibMcbAlarmInfo info) {
        // A null device name or a null record gives null rather than a string.
        if (info == null || nick == null) {
            return null;
        }
        String retStr = null;
        String tmplt;
        // 报警类型
        int commAlarmType = info.mInfoType ;
        // The type is read from mInfoType here, whereas getCommAlarmString reads mType from the
        // linkage record.
        if (commAlarmType == LOCK_ALARM_UNLOCK_TIMEOUT) {
            //锁开锁超时
            tmplt = ThemeManager.getString(R.string.bolt_alarm_unlock_timeout);
        } else {
            // 通用报警
            tmplt = ClibAlarm.getAlarmString(nick, info);
        }
        // Only a non-null template is formatted with nick; a null template leaves retStr null, so
        // the caller gets null.
        if (tmplt != null) {
            retStr = SysUtils.Text.format(tmplt, nick);
        }
        return retStr;
    }

    /**
     * 获取联动报警字符串
     * @param nick 设备名字
     * @param info 联动报警信息
     * @return 联动报警标题字符串
     */
    @Nullable
    public static String getCommAlarmString(String nick, ClibMcbCommAlarmInfo info) {
        if (info == null || nick == null) {
            return null;
        }
        String retStr = null;
        String tmplt;
        // 联动类型
        int commAlarmType = info.mType ;
        // This is the same split as getAlarmString, but keyed on the linkage record's mType and
        // delegating to ClibAlarm.getCommAlarmString.
        if (commAlarmType == LOCK_ALARM_UNLOCK_TIMEOUT) {
            //锁开锁超时
            tmplt = ThemeManager.getString(R.string.bolt_alarm_unlock_timeout);
        } else {
            // 联动报警
            tmplt = ClibAlarm.getCommAlarmString(nick, info);
        }
        if (tmplt != null) {
            retStr = SysUtils.Text.format(tmplt, nick);
        }
        return retStr;
    }

    /**
     * Type 13 loads the unlock-timeout string with an empty string as its argument, where the
     * other two methods supply the device name; any other value goes to
     * ClibAlarm.parseCommAlarmType.
     */
    public static String parseAlarmType(int commAlarmType) {
        String retStr = null;
        if (commAlarmType != LOCK_ALARM_UNLOCK_TIMEOUT) {
            // 联动类型解析
            retStr = ClibAlarm.parseCommAlarmType(commAlarmType);
        } else {
            // 锁开锁超时
            retStr = ThemeManager.getString(R.string.bolt_alarm_unlock_timeout ,"");
        }
        return retStr;
    }

}
