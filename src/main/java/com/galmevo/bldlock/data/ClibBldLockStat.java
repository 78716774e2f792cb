/*
 * Holds the lock status: battery, fault flag and code, temporary password, its remaining count and
 * end time. The native side fills it in the field order from memberSequence, and the getters
 * return the fields as they are.
 */
package com.galmevo.bldlock.data;

public class ClibBldLockStat implements Cloneable {

    // 锁状态
    public byte mBattery;                       // 电池电量
    public boolean mHasFault;                   // 是否有故障
    public byte mFaultCode;                     // 故障编码
    public String mTempPwd;                    // 临时密码
    /**
     * These two limits are static and mutable, and memberSequence does not list them, so they stay
     * outside the copied status.
     */
    public static int PWD_LENGTH_MAX = 12;         // 密码最大位数
    public static int PWD_LENGTH_MIN = 6;          // 密码最小位数


    public int mRemainTempCnt;
    public int mEndTimeUtc;

    /**
     * Order must match the native fill order, and the two static limits are not part of it.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mBattery",
                "mHasFault",
                "mFaultCode",
                "mTempPwd",
                "mRemainTempCnt",
                "mEndTimeUtc"
        };
    }


    public byte getBattery() {
        return mBattery;
    }

    public boolean isHasFault() {
        return mHasFault;
    }

    public byte getFaultCode() {
        return mFaultCode;
    }

    public String getTempPwd() {
        return mTempPwd;
    }

    public int getRemainTempCnt() {
        return mRemainTempCnt;
    }

    public int getEndTimeUtc() {
        return mEndTimeUtc;
    }


    @Override
    protected ClibBldLockStat clone() throws CloneNotSupportedException {
        // A shallow copy, so the copy shares the same mTempPwd string reference.
        return (ClibBldLockStat) super.clone();
    }
}
