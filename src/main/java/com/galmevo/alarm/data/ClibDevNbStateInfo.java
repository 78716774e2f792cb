/*
 * Door lock status record adding battery level, signal strength and lock state to the base type
 * and time.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibDevNbStateInfo extends ClibDevBaseAlarmInfo {

    /** 电池电量 */
    public byte mBattery;
    /** 信号强度 */
    public byte mSignalValue;
    /** 门锁状态 */
    public boolean mLockState;

    public static String[] memberSequence() {
        // Lists mLockState before mBattery, unlike the declaration order.
        return new String[]{"mType", "mTimestamp", "mLockState", "mBattery", "mSignalValue"};
    }

    @NonNull
    @Override
    public ClibDevNbStateInfo clone() throws CloneNotSupportedException {
        return (ClibDevNbStateInfo) super.clone();
    }
}
