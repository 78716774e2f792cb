/*
 * Groups a device's child-lock settings with a smart curve task, a temperature control task and
 * two 24-hour records. Getters return the nested objects themselves, and clone deep-copies the
 * whole tree so a copy can be changed without touching the original.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacInfo implements Cloneable {
    public boolean mSupportChildLock;
    public byte mChildLockMode;
    /**
     * Defaults to null, and getSmartCurve returns it as is, so callers check for null before use.
     */
    public ClibCmacSTC mSmartCurve;
    public ClibCmacSCT mSmartTempCtrl;

    public ClibCmac24HourRecord mTempRecord;
    public ClibCmac24HourRecord mHumRecord;


    /**
     * Returns a new array on each call, naming the fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mSupportChildLock", "mChildLockMode", "mSmartCurve",
                "mSmartTempCtrl", "mTempRecord", "mHumRecord"
        };
    }

    /** 设置是否支持 童锁 功能 */
    public void setSupportChildLock(boolean supportChildLock) {
        mSupportChildLock = supportChildLock;
    }
    /** 获取是否支持童锁 */
    public boolean isSupportChildLock() {
        return mSupportChildLock;
    }
    /** 设置童锁状态 */
    public void setChildLockMode(byte mode) {
        mChildLockMode = mode;
    }
    /** 获取童锁状态 */
    public byte getChildLockMode() {
        return mChildLockMode;
    }
    public ClibCmacSCT getSmartTempCtrl() {
        return mSmartTempCtrl;
    }
    public ClibCmacSTC getSmartCurve() {
        return mSmartCurve;
    }
    public ClibCmac24HourRecord getHumRecord() {
        return mHumRecord;
    }
    public ClibCmac24HourRecord getTempRecord() {
        return mTempRecord;
    }

    @Override
    public ClibCmacInfo clone() throws CloneNotSupportedException {
        // super.clone copies the two child-lock primitives; each nested object is then cloned
        // separately so the copy shares none of them, and a null member stays null in the copy.
        ClibCmacInfo copy = (ClibCmacInfo) super.clone();
        copy.mSmartCurve = null == mSmartCurve ? null : mSmartCurve.clone();
        copy.mSmartTempCtrl = null == mSmartTempCtrl ? null : mSmartTempCtrl.clone();
        copy.mTempRecord = null == mTempRecord ? null : mTempRecord.clone();
        copy.mHumRecord = null == mHumRecord ? null : mHumRecord.clone();
        return copy;
    }
}
