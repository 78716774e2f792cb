package com.galmevo.sos.data;

/**
 * SOS 紧急按钮的状态
 */
public class CLibSosState {
    /** 是否正在报警 */
    public boolean mIsAlarm;
    /** 电量百分比 */
    public byte mBattery;
    /** 报警模式 1: 单次报警, 0: 持续报警 */
    public byte mAlarmMode;

    public static String[] memberSequence() {
        return new String[]{"mIsAlarm", "mBattery", "mAlarmMode"};
    }
}
