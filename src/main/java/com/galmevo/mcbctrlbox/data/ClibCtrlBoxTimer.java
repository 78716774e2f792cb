package com.galmevo.mcbctrlbox.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * Timer of a control box. Relay mode: bit n of mMask set = line n takes no part, else bit n of
 * mValue set = on. Motor mode: mValue 1 opens, 2 closes.
 */
public class ClibCtrlBoxTimer extends ClibTimer {
    public static String[] memberSequence() {
        return new String[]{
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mSwitchWhat",
                "mMask",
                "mValue",
        };
    }

    /** 定时器所属的工作模式, 见 ClibCtrlBoxStat#mSwitchInit */
    public byte mSwitchWhat;
    /** 不参与定时的路 */
    public byte mMask;
    /** 各路开关, 或电机动作 */
    public byte mValue;

    public byte getMask() {
        return mMask;
    }

    public void setMask(byte mask) {
        mMask = mask;
    }

    public byte getTimerOnOff() {
        return mValue;
    }

    public void setTimerOnOff(byte value) {
        mValue = value;
    }

    @Override
    public ClibCtrlBoxTimer clone() throws CloneNotSupportedException {
        return (ClibCtrlBoxTimer) super.clone();
    }
}
