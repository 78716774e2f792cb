package com.galmevo.mnwk.data;

/**
 * Normal state of the mini Wukong: IR code, battery and room climate.
 */
public class ClibMcbWkNormalStat implements Cloneable {
    // 红外编码是否有效
    public boolean mIrValid;
    // 红外编码id
    public short mIrId;
    // 是否在充电, 0 否
    public byte mCharge;
    // 电量百分比
    public byte mBattery;
    // 室内温度
    public byte mRoomTemp;
    // 室内湿度
    public byte mRoomHumi;

    public static String[] memberSequence() {
        return new String[]{
                "mIrValid",
                "mIrId",
                "mCharge",
                "mBattery",
                "mRoomTemp",
                "mRoomHumi",
        };
    }

    @Override
    protected ClibMcbWkNormalStat clone() throws CloneNotSupportedException {
        return (ClibMcbWkNormalStat) super.clone();
    }
}
