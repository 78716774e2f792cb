/*
 * Holds the alarm state: work mode, whether an alarm is sounding, and its alarm config. clone
 * deep-copies the config, so the copy and the original can change independently; a null config
 * stays null.
 */
package com.galmevo.acoustoopticalarm.data;

/**
 * 声光报警器报警状态
 */
public class ClibAtpAlarmStat implements Cloneable {
    /** 1: 声音报警模式, 0: 灯光模式 */
    public byte mMode;
    /** 是否正在报警 */
    public boolean mIsAlarm;
    public ClibAtpAlarmCfg mAlarmCfg;

    public static String[] memberSequence() {
        return new String[]{"mMode", "mIsAlarm", "mAlarmCfg"};
    }

    @Override
    public ClibAtpAlarmStat clone() throws CloneNotSupportedException {
        ClibAtpAlarmStat stat = (ClibAtpAlarmStat) super.clone();
        stat.mAlarmCfg = mAlarmCfg == null ? null : mAlarmCfg.clone();
        return stat;
    }
}
