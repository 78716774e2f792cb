/*
 * Alarm report with a value, an info type and an integer timestamp. mInfoType takes the
 * ALARM_INFO_TYPE_ codes 0 to 4 and mValue the ALARM_INFO_VALUE_ codes; both sets start at 0, so a
 * value means little without its type.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibMcbAlarmInfo implements Cloneable{

    public static final byte ALARM_INFO_VALUE_CLOSE = 0;
    public static final byte ALARM_INFO_VALUE_OPEN  = 1;

    public static final byte ALARM_INFO_TYPE_DOOR_ONOFF = 0;
    public static final byte ALARM_INFO_TYPE_DESTROY = 1;
    public static final byte ALARM_INFO_TYPE_DESTROY_LOCK = 2;
    public static final byte ALARM_INFO_TYPE_BODY = 3;
    public static final byte ALARM_INFO_TYPE_LOWPOWER = 4;

    public byte mValue;
    public byte mInfoType;
    public int mTimeStamp;

    public static String[] memberSequence() {
        return new String[]{"mValue", "mInfoType", "mTimeStamp"};
    }

    @Override
    public String toString(){
        // Prints the raw numeric codes.
        return "value="+mValue+" info_type="+mInfoType+" time_stamp="+mTimeStamp;
    }

    @NonNull
    @Override
    public ClibMcbAlarmInfo clone() throws CloneNotSupportedException {
        return (ClibMcbAlarmInfo) super.clone();
    }
}
