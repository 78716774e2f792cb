/*
 * Door lock opening record: which user index acted, by which means, and the lock state, added to
 * the base type and time. The ACTION_ byte constants 0x01 to 0x05 are the codes for mAction.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

public class ClibDevNbRecordInfo extends ClibDevBaseAlarmInfo {
    /**
     * 密码
     */
    public static final byte ACTION_PASSWORD = 0x01;
    /**
     * 指纹
     */
    public static final byte ACTION_FINGERPRINT = 0x02;
    /**
     * 卡
     */
    public static final byte ACTION_RFID_CARD = 0x03;
    /**
     * 机械钥匙
     */
    public static final byte ACTION_MACHINERY = 0x04;
    /**
     * 遥控
     */
    public static final byte ACTION_REMOTE = 0x05;
    /**
     * 用户索引ID
     */
    public short mId;
    /**
     * 操作方式
     */
    public byte mAction;
    /**
     * 锁状态(开/关)
     */
    public boolean mLockStatus;

    public static String[] memberSequence() {
        return new String[]{"mType", "mTimestamp", "mId", "mAction", "mLockStatus"};
    }

    public short getId() {
        return mId;
    }

    public byte getAction() {
        return mAction;
    }

    public boolean isLockStatus() {
        return mLockStatus;
    }

    @NonNull
    @Override
    public ClibDevNbRecordInfo clone() throws CloneNotSupportedException {
        // Public like the other lock record clones; the shallow copy shares the base class's time
        // object.
        return (ClibDevNbRecordInfo) super.clone();
    }
}
