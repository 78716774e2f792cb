package com.galmevo.heatvalve.data;

/**
 * <p>
 * 暖气阀状态, 由底层填写
 * </p>
 */
public class ClibMcbHeatValve implements Cloneable {
    /** Manual temperature the valve reports before one was set: not counted as closed. */
    public static final short HTVL_TEMP_OFF = 0;

    /** 工作模式, 1为自动模式, 0为手动模式 */
    public byte mMode;
    /** 当前房间温度, 0.1度 */
    public short mCurrentTemp;
    /** 电池电量 */
    public byte mBattery;
    /** 关联窗户(开窗检测)已启用 */
    public boolean mWindowFun;
    /** 童锁已开启 */
    public boolean mChildLock;
    /** 手动、电财、省电模式的温度 */
    public ClibHeatValveTemp mHeatValveTemp;
    /** 设备时间 */
    public ClibHeatValveDate mHeatValveDate;

    public static String[] memberSequence() {
        return new String[]{"mMode", "mCurrentTemp", "mBattery", "mWindowFun", "mChildLock",
                "mHeatValveTemp", "mHeatValveDate"};
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ClibMcbHeatValve copy = (ClibMcbHeatValve) super.clone();
        copy.mHeatValveTemp = mHeatValveTemp == null ? null : mHeatValveTemp.clone();
        copy.mHeatValveDate = mHeatValveDate == null ? null : mHeatValveDate.clone();
        return copy;
    }
}
