package com.galmevo.smartbox.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * Timer of the smart box. mOnOffStat: bit 16 + n set = line n takes no part in the timer, else
 * bit n set = line n switches on, clear = off.
 */
public class ClibSmartBoxTimer extends ClibTimer {
    public static String[] memberSequence() {
        return new String[]{
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mLineNum",
                "mOnOffStat",
        };
    }

    /** 路数 */
    public byte mLineNum;
    /** 各路开关及是否参与定时 */
    public int mOnOffStat;

    @Override
    public ClibSmartBoxTimer clone() throws CloneNotSupportedException {
        return (ClibSmartBoxTimer) super.clone();
    }
}
