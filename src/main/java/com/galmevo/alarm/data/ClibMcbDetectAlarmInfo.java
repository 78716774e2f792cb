/*
 * Detector alarm report with a value, an info type and an integer timestamp. The value codes come
 * in pairs per info type and reuse 0 and 1. So mValue 1 reads as ALARM_INFO_VALUE_ALARM under
 * ALARM_INFO_TYPE_ALARM, as ALARM_INFO_VALUE_BATERRAY_LOW under ALARM_INFO_TYPE_BATERRAY, and as
 * ALARM_INFO_VALUE_PAUSE under ALARM_INFO_TYPE_PAUSE.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibMcbDetectAlarmInfo implements Cloneable{
    public static final byte ALARM_INFO_TYPE_ALARM   = 0;
    public static final byte ALARM_INFO_TYPE_BATERRAY = 1;
    public static final byte ALARM_INFO_TYPE_PAUSE = 2;

    public static final byte ALARM_INFO_VALUE_REALARM = 0;
    public static final byte ALARM_INFO_VALUE_ALARM   = 1;
    public static final byte ALARM_INFO_VALUE_ERBATERRAY = 0;
    public static final byte ALARM_INFO_VALUE_BATERRAY_LOW = 1;
    public static final byte ALARM_INFO_VALUE_RESTART = 0;
    public static final byte ALARM_INFO_VALUE_PAUSE = 1;

    public byte mValue;
    public byte mInfoType;
    public int mTimeStamp;

    public static String[] memberSequence() {
        return new String[]{"mValue", "mInfoType", "mTimeStamp"};
    }

    @Override
    public String toString(){
        return "value="+mValue+" info_type="+mInfoType+" time_stamp="+mTimeStamp;
    }

    @NonNull
    @Override
    public ClibMcbDetectAlarmInfo clone() throws CloneNotSupportedException {
        return (ClibMcbDetectAlarmInfo) super.clone();
    }
}
