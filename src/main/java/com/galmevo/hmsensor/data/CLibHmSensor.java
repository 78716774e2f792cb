/*
 * Holds the state of an alarm sensor; memberSequence names its three fields, and the shallow clone
 * copies them all because every field is a primitive.
 */
package com.galmevo.hmsensor.data;

/**
 * 报警探测器(燃气/烟雾/一氧化碳/水浸/SOS)的状态
 */
public class CLibHmSensor implements Cloneable {
    /** 是否正在报警 */
    public boolean mIsAlarm;
    /** 是否暂停报警 */
    public boolean mIsPauseAlarm;
    /** 电量百分比 */
    public byte mBattery;

    public static String[] memberSequence() {
        return new String[]{"mIsAlarm", "mIsPauseAlarm", "mBattery"};
    }

    @Override
    public CLibHmSensor clone() throws CloneNotSupportedException {
        return (CLibHmSensor) super.clone();
    }
}
