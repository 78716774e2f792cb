/*
 * On/off timer that adds an mOnoff flag kept in step with the timer type: setType derives the
 * flag, and setOnOff retypes non-period timers to ON or OFF to match.
 */
package com.galmevo.timer.data;

public class ClibOnoffTimer extends ClibTimer {
    public boolean mOnoff;

    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mOnoff",
        };
    }

    @Override
    public void setType(short type) {
        super.setType(type);
        mOnoff = mType != TYPE_OFF;
    }

    public void setOnOff(boolean onOff) {
        mOnoff = onOff;
        // Period timers keep their type and only change the flag; an ON_ADVANCE timer set on
        // becomes a plain ON timer.
        if (!isPeriod()) {
            if (mOnoff) {
                modifyType(ClibTimer.TYPE_ON);
            } else {
                modifyType(ClibTimer.TYPE_OFF);
            }
        }
    }

    @Override
    public boolean isOpen() {
        return mOnoff;
    }

    @Override
    public ClibOnoffTimer clone() throws CloneNotSupportedException {
        return (ClibOnoffTimer) super.clone();
    }
}
