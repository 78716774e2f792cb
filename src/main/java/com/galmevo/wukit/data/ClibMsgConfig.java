/*
 * Holds a device's feature switches as ten booleans and two byte alarm flags, with memberSequence
 * naming them in the order the native side encodes the message. setDefaultOnOff spreads the master
 * switch to every other field, so one call turns all features on or all off, while setOnOff
 * changes only the master switch. clone copies field by field, which is a full copy because every
 * field is a primitive.
 */
package com.galmevo.wukit.data;

/**
 * <strong>CLIB库理解的消息配置结构，请务必和底层保持一致。</strong>
 */
public class ClibMsgConfig implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Each of the twelve entries must spell a field of this class exactly; adding, renaming or
        // reordering a field without changing this list breaks the agreed encoding order.
        return new String[]{"mOnOff", "mTimer", "mSync", "mTempCtrl", "mCurve", "mSleep", "mSmartOn", "mPowerOnRestore",
                "mLinkageCtrl", "mHwCtrl", "mAlarmMinEnable", "mAlarmMaxEnable"};
    }

    public boolean mOnOff;// 总开关
    public boolean mTimer;// 定时器
    public boolean mSync;
    public boolean mTempCtrl;// 温度控制
    public boolean mCurve;// 曲线控制
    public boolean mSleep;// 睡眠控制
    public boolean mSmartOn;// 智能开机
    public boolean mPowerOnRestore;// 断电是否在原状态恢复功能
    public boolean mLinkageCtrl;// 是否联动控制
    public boolean mHwCtrl;// 硬开控制

    /**
     * These two are bytes rather than booleans, so they carry 0 or 0xff when set through
     * setDefaultOnOff instead of true or false.
     */
    public byte mAlarmMinEnable;//最小值报警
    public byte mAlarmMaxEnable;//最大值报警

    public void setOnOff(boolean onOff){
        this.mOnOff = onOff;
    }

    public void setDefaultOnOff(boolean onOff){
        // The master switch is written first because every following line reads mOnOff rather than
        // the onOff argument.
        setOnOff(onOff);
        mTimer = mOnOff;
        mSync = mOnOff;
        mTempCtrl = mOnOff;
        mCurve = mOnOff;
        mSleep = mOnOff;
        mSmartOn = mOnOff;
        mPowerOnRestore = mOnOff;
        mLinkageCtrl = mOnOff;
        mHwCtrl = mOnOff;
        // Casting 0xff to byte gives -1, so getAlarmMinEnable and getAlarmMaxEnable return -1, not
        // 255, after setDefaultOnOff(true).
        mAlarmMinEnable = (byte)(mOnOff ? 0xff : 0);
        mAlarmMaxEnable = (byte)(mOnOff ? 0xff : 0);
    }

    public boolean isOnOff() {
        return mOnOff;
    }

    public boolean isTimer() {
        return mTimer;
    }

    public boolean isSync() {
        return mSync;
    }

    public boolean isTempCtrl() {
        return mTempCtrl;
    }

    public boolean isCurve() {
        return mCurve;
    }

    public boolean isSleep() {
        return mSleep;
    }

    public boolean isSmartOn() {
        return mSmartOn;
    }

    public boolean isPowerOnRestore() {
        return mPowerOnRestore;
    }

    public boolean isLinkageCtrl() {
        return mLinkageCtrl;
    }

    public boolean isHwCtrl() {
        return mHwCtrl;
    }

    public byte getAlarmMinEnable() {
        return mAlarmMinEnable;
    }

    public byte getAlarmMaxEnable() {
        return mAlarmMaxEnable;
    }

    @Override
    public ClibMsgConfig clone() throws CloneNotSupportedException {
        // 浅克隆
        return (ClibMsgConfig) super.clone();
    }
}
