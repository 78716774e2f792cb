/*
 * Common base for device alarm records, carrying the alarm kind in mType, one of the ALARM_TYPE_
 * constants 1 to 4, and the alarm time.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public abstract class ClibDevBaseAlarmInfo implements Cloneable{
    /**
     * 普通设备告警
     */
    public static final int ALARM_TYPE_COMM_DEV = 1;
    /**
     * 智能门锁状态
     */
    public static final int ALARM_TYPE_NB_STATE_INFO = 2;
    /**
     * 智能门锁开门记录
     */
    public static final int ALARM_TYPE_NB_LOCK_RECORD = 3;
    /**
     * 智能门锁告警记录
     */
    public static final int ALARM_TYPE_NB_LOCK_ALARM = 4;
    /**
     * 告警类型
     */
    public int mType;
    /**
     * 告警时间
     */
    public ClibDevAlarmTime mTime;

    public static String[] memberSequence() {
        return new String[]{"mType", "mTime"};
    }

    public int getType() {
        return mType;
    }
    public long getTimestamp(){
        // A record without a time reports 0 instead of throwing.
        return mTime!=null ? this.mTime.getTimestamp():0;
    }

    @NonNull
    @Override
    protected ClibDevBaseAlarmInfo clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the same ClibDevAlarmTime as the original.
        return (ClibDevBaseAlarmInfo) super.clone();
    }
}
