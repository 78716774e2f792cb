/*
 * Extends the generic timer with an opening percentage for curtains; setOpen ties the on/off type
 * to full open or closed, setPercent clamps a chosen level, and getPercent reports 0 for any timer
 * that is not an open one.
 */
package com.galmevo.curtain.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * 窗帘定时器: 定时打开(到指定开合度)或关闭.
 */
public class ClibCurtainTimer extends ClibTimer {
    /** 全开 */
    public static final byte PERCENT_OPEN = 100;
    /** 全关 */
    public static final byte PERCENT_CLOSE = 0;

    /** 打开的开合度 0-100 */
    public byte mPercent = PERCENT_OPEN;

    /**
     * Fixed field order; mPercent comes last, after the fields this class does not declare.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mPercent",
        };
    }

    /**
     * 打开(全开)或关闭
     */
    public void setOpen(boolean open) {
        mType = open ? TYPE_ON : TYPE_OFF;
        mPercent = open ? PERCENT_OPEN : PERCENT_CLOSE;
    }

    /**
     * 打开到的开合度, 关闭的定时器为 0
     */
    public byte getPercent() {
        return isOpen() ? mPercent : PERCENT_CLOSE;
    }

    /**
     * 打开到的开合度, 限制在 1-100
     */
    public void setPercent(byte percent) {
        // Clamps to 1-100, so 0 or a negative byte becomes 1 and 120 becomes 100; a level of 0
        // comes only from setOpen(false).
        mPercent = (byte) Math.max(1, Math.min(PERCENT_OPEN, percent));
    }

    @Override
    public ClibCurtainTimer clone() throws CloneNotSupportedException {
        return (ClibCurtainTimer) super.clone();
    }
}
