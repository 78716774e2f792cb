/*
 * Holds one snapshot of a door lock's state in public fields that are filled by the names in
 * memberSequence; every field is a primitive, so clone gives a fully independent copy.
 */
package com.galmevo.bolt.data;

/**
 * 门锁状态, filled through JNI in memberSequence() order.
 */
public class ClibBoltStat implements Cloneable {
    public boolean mIsGuard;             // 布防
    public boolean mLockOpen;            // 锁已打开
    public boolean mDoorOpen;            // 门已打开
    public byte mBattery;                // 电量
    public byte mLastControllerId;       // 最后使用的遥控器id
    public boolean mHasMotorFault;       // 电机故障
    public boolean mHasLimitFault;       // 限位故障
    public boolean mUnlockTimeoutEnable; // 开锁超时提醒
    public byte mUnlockTimeout;          // 开锁超时时间(分钟)

    /**
     * Names must match the fields exactly and keep this order, since filling follows the sequence;
     * a new field needs its name added here.
     */
    public static String[] memberSequence() {
        return new String[]{"mIsGuard", "mLockOpen", "mDoorOpen", "mBattery", "mLastControllerId",
                "mHasMotorFault", "mHasLimitFault", "mUnlockTimeoutEnable", "mUnlockTimeout"};
    }

    @Override
    protected ClibBoltStat clone() throws CloneNotSupportedException {
        return (ClibBoltStat) super.clone();
    }
}
