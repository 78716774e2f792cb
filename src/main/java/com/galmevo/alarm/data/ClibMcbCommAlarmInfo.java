/*
 * Common alarm report holding a record time, a short type and an int value. The COM_ constants are
 * int codes 8 to 12 and 14, with no constant for 13.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibMcbCommAlarmInfo implements Cloneable{

    public static final int COM_ALARM_PUSH = 14;
    public static final int COM_ALARM_CLOSE_DOOR = 12;
    public static final int COM_ALARM_OPEN_DOOR = 11;
    public static final int COM_ALERM_LOWER_BATTERY = 10;
    public static final int COM_ALERM_FORCE_OPEN_LOCK = 9;
    public static final int COM_ALERM_UNEXPECT_VIBRATE = 8;

    public int mRecordTime;
    public short mType;
    public int mValue;

    public static String[] memberSequence() {
        return new String[]{"mRecordTime", "mType", "mValue"};
    }

    @Override
    public String toString(){
        // Prints the fields as raw numbers, with no lookup of the COM_ codes.
        return "recordTime="+mRecordTime+", mType="+mType+",mValue="+mValue;
    }

    @NonNull
    @Override
    public ClibMcbCommAlarmInfo clone() throws CloneNotSupportedException {
        return (ClibMcbCommAlarmInfo) super.clone();
    }
}
