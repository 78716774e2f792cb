/*
 * Plain state of the combined infrared and door-magnet sensor, filled from native code in the
 * field order given by memberSequence. All fields are primitives, so the shallow copy from
 * super.clone is a full copy.
 */
package com.galmevo.ifmt.data;

/**
 * 红外门磁(红外+门磁二合一)的状态
 */
public class ClibInfrMagnet implements Cloneable {
    /** 是否设防 */
    public boolean mIsDefence;
    /** 门是否打开 */
    public boolean mIsDoorOpen;
    /** 电量百分比 */
    public byte mBattery;
    /** 人体检测上报间隔(秒) */
    public int mReportFreq;

    /**
     * Lists the fields by name in the order the native side copies them, so a rename or reorder
     * has to be made here too.
     */
    public static String[] memberSequence() {
        return new String[]{"mIsDefence", "mIsDoorOpen", "mBattery", "mReportFreq"};
    }

    public boolean isDefence() {
        return mIsDefence;
    }

    public void setDefence(boolean defence) {
        mIsDefence = defence;
    }

    public boolean isDoorOpen() {
        return mIsDoorOpen;
    }

    public byte getBattery() {
        return mBattery;
    }

    public int getReportFreq() {
        return mReportFreq;
    }

    @Override
    public ClibInfrMagnet clone() throws CloneNotSupportedException {
        return (ClibInfrMagnet) super.clone();
    }
}
