/*
 * A timer that carries per-switch bits. A set bit in mSwitchMask means that switch index is
 * configured, and the same bit in mSwitchFlag means on. setOnOff updates both masks, and for
 * non-period timers it also rewrites mType. setType resets the timer to drive switch 0 alone.
 */
package com.galmevo.mcbwuneng.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibMcbWnTimer extends ClibTimer {
    public static String[] memberSequence() {
        return new String[]{
                "mId",
                "mEnable",
                "mType",
                // 以上从 ClibTimer 继承
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mSwitchFlag",
                "mSwitchMask"
        };
    }

    /**
     * 开关标记
     */
    public short mSwitchFlag;
    /**
     * 开关掩码
     */
    public short mSwitchMask;

    /**
     * A switch whose mask bit is clear counts as off. For example, with mask 1 and flag 1,
     * isOnOff(0) is true and isOnOff(1) is false.
     */
    public boolean isOnOff(int no) {
        if (no < 0) {
            return false;
        }

        if ((mSwitchMask & (1 << no)) == 0) {
            // 未设置开关
            return false;
        }

        return (mSwitchFlag & (1 << no)) != 0;
    }

    public boolean setOnOff(int no, boolean onOff) {
        if (no < 0) {
            return false;
        }

        // The mask bit is set before the flag bit, so isOnOff sees the switch as configured from
        // now on.
        mSwitchMask |= (1 << no);
        if (onOff) {
            mSwitchFlag |= (1 << no);
        } else {
            mSwitchFlag &= ~(1 << no);
        }

        // 不是周期定时，则刷新一下类型（1 开，2 关）
        if (!isPeriod()) {
            // Period timers keep their existing mType.
            mType = (onOff ? (short) 1 : (short) 2);
        }

        return true;
    }

    @Override
    public void setType(short type) {
        // The parent's type is set first, then both masks are overwritten. Any type other than 2
        // gives flag 1 and mask 1, so after setType(1), isOnOff(0) is true.
        super.setType(type);
        // 类型 2 为关，其余为开；只使用第 0 路开关
        if (type != 2) {
            this.mSwitchFlag = 1;
        } else{
            this.mSwitchFlag = 0;
        }
        this.mSwitchMask = 1;
    }

    @Override
    public ClibMcbWnTimer clone() throws CloneNotSupportedException {
        // A plain super.clone; this class adds only the two short fields.
        return (ClibMcbWnTimer) super.clone();
    }

    @Override
    public String toString() {
        return "ClibMcbWnTimer{" +
                "mSwitchFlag=" + mSwitchFlag +
                ", mSwitchMask=" + mSwitchMask +
                ", mId=" + mId +
                ", mEnable=" + mEnable +
                ", mType=" + mType +
                ", mHour=" + mHour +
                ", mMin=" + mMin +
                ", mWeek=" + mWeek +
                ", mDuration=" + mDuration +
                '}';
    }
}
