/*
 * Alarm record from a smart door lock: a user index, the alarm action and the lock state, on top
 * of the base type and time. The byte ALARM_TYPE_ constants 0x01 to 0x07 are codes for mAlarmType.
 * They are separate from the int ALARM_TYPE_ constants of the base class that go in mType.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibDevNbAlarmInfo extends ClibDevBaseAlarmInfo {

    /**
     * 挟持报警
     */
    public static final byte ALARM_TYPE_HIJACK = 0x01;
    /**
     * 欠压报警
     */
    public static final byte ALARM_TYPE_BATTORY = 0x02;
    /**
     * 撬门报警
     */
    public static final byte ALARM_TYPE_PRYING = 0x03;
    /**
     * 无效操作,密码错误超过上限锁定功能
     */
    public static final byte ALARM_TYPE_INVALID_INPUT = 0x04;
    /**
     * 无效开门
     */
    public static final byte ALARM_TYPE_INVALID_OPEN = 0x05;
    /**
     * 门未关报警
     */
    public static final byte ALARM_TYPE_DOOR_NOT_CLOSE = 0x06;
    /**
     * 非法尝试开门报警
     */
    public static final byte ALARM_TYPE_TRY_UNLOCK = 0x07;

    /** 用户索引 */
    public short mId;
    /** 报警行为 */
    public byte mAlarmType;
    /** 门锁状态 */
    public boolean mLockStatus;

    public static String[] memberSequence() {
        return new String[]{"mType", "mTimestamp", "mId", "mAlarmType", "mLockStatus"};
    }

    public short getId() {
        return mId;
    }

    public byte getAlarmType() {
        return mAlarmType;
    }

    public boolean isLockStatus() {
        return mLockStatus;
    }

    @NonNull
    @Override
    public ClibDevNbAlarmInfo clone() throws CloneNotSupportedException {
        // Declared public, widening the protected clone of the base class so other packages can
        // call it.
        return (ClibDevNbAlarmInfo) super.clone();
    }
}
