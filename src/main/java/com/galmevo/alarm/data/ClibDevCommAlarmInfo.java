/*
 * Device alarm record of the common kind, adding a record time, an alarm code and the current
 * value to the base fields.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibDevCommAlarmInfo extends ClibDevBaseAlarmInfo {
    /**
     * 系统记录时间
     */
    public int mRecordTime;
    /**
     * 报警类型
     */
    public short mAlarmType;
    /**
     * 当前值
     */
    public int mAlarmValue;

    public static String[] memberSequence() {
        return new String[]{"mType", "mTimestamp", "mRecordTime", "mAlarmType", "mAlarmValue"};
    }

    public int getRecordTime() {
        return mRecordTime;
    }

    public short getAlarmType() {
        return mAlarmType;
    }

    public int getAlarmValue() {
        return mAlarmValue;
    }

    @NonNull
    @Override
    protected ClibDevCommAlarmInfo clone() throws CloneNotSupportedException {
        // The cast holds because Object.clone keeps the runtime class, so an instance clones into
        // its own type.
        return (ClibDevCommAlarmInfo) super.clone();
    }
}
