package com.galmevo.mcbgw.data;

/**
 * Alarm timing of a detector: end of the alarm pause and the repeat interval.
 */
public class ClibMcbDetectorAlarmTime implements Cloneable {
    /** 暂停报警的结束时间(UTC秒) */
    public int mStartTimeStamp;
    /** 报警间隔(秒) */
    public int mTimeInterval;

    public static String[] memberSequence() {
        return new String[]{"mStartTimeStamp", "mTimeInterval"};
    }

    @Override
    public ClibMcbDetectorAlarmTime clone() throws CloneNotSupportedException {
        return (ClibMcbDetectorAlarmTime) super.clone();
    }
}
