/*
 * Extends the base timer with a mode and a temperature. It treats types 1, 2 and 5 as on/off
 * timers, and setType forces their duration to 0.
 */
package com.galmevo.mnwk.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * 搭配微空气的定时器
 */
public class ClibMcbWkTimer extends ClibTimer {
    public byte mMode;
    public byte mTemp;

    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mMode",
                "mTemp",
        };
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mMode) {
        this.mMode = mMode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public void setTemp(byte mTemp) {
        this.mTemp = mTemp;
    }

    @Override
    public ClibMcbWkTimer clone() throws CloneNotSupportedException {
        return (ClibMcbWkTimer)super.clone();
    }

    /**
     * 设置是否开启倒计时，实则是更改定时器类型。
     * @param open 是否开启倒计时
     */
    public void setOnOff(boolean open) {
        // setOnOff(true) sets type 5 and setOnOff(false) sets type 2, so isOnoffTimer is true
        // either way. This method writes mType directly, which skips the duration reset in
        // setType.
        mType = open ? (short) 5
                : (short) 2;
    }

    public boolean isOnoffTimer() {
        return mType == 1
                || mType == 2
                || mType == 5;
    }

    public boolean isTypeOffTimer() {
        return mType == 2;
    }

    @Override
    public void setType(short type) {
        super.setType(type);
        // 开关类定时器的间隔时间强制设为0
        switch (mType) {
        case 1:
        case 2:
        case 5:
            break;
        default:
            return;
        }
        // For example, setType(2) sets mDuration to 0, while setType(4) leaves mDuration
        // unchanged.
        mDuration = 0;
    }
}
