package com.galmevo.mcbctrlbox.data;

/**
 * State of a control box, filled in by the native layer. The box works in one of its modes:
 * 1 or 2 motor (curtain; 2 also takes a pulse width), 4 three relays.
 */
public class ClibCtrlBoxStat implements Cloneable {
    /** Relay lines of the relay mode. */
    public static final int LINE_NUM = 3;
    private static final int ALL_LINES = (1 << LINE_NUM) - 1;

    public static String[] memberSequence() {
        return new String[]{"mSwitchInit", "mSwitchNow", "mSwitchStat", "mPulse", "mLimit"};
    }

    /** 设置的工作模式: 1、2 电机, 4 继电器 */
    public byte mSwitchInit;
    /** 当前实际的工作模式, 与设置的不同时有通道打开失败 */
    public byte mSwitchNow;
    /** 继电器模式: 按bit表示各路开关; 电机模式: 1 打开, 2 关闭, 4 暂停 */
    public byte mSwitchStat;
    /** 电机脉宽, 单位100 */
    public short mPulse;
    /** 电机极限时间, 秒 */
    public short mLimit;

    /** Relay bits, or the motor's direction. */
    public int getSwitchStatus() {
        return mSwitchStat & 0xff;
    }

    /** Relay line index (0-2) is on. */
    public boolean isLineOpen(int index) {
        return (mSwitchStat & (1 << index)) != 0;
    }

    /** Relay line index (0-2) shows as chosen (on). */
    public boolean isIndexSelect(int index) {
        return isLineOpen(index);
    }

    public boolean isAllOpen() {
        return (mSwitchStat & ALL_LINES) == ALL_LINES;
    }

    public boolean isAllClose() {
        return (mSwitchStat & ALL_LINES) == 0;
    }

    @Override
    public ClibCtrlBoxStat clone() throws CloneNotSupportedException {
        return (ClibCtrlBoxStat) super.clone();
    }
}
