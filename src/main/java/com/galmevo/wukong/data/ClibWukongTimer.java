/*
 * Extends ClibTimer with a work state whose on/off flag drives isOpen(); checkTimerData() aligns
 * the timer type with that flag, and ClibWukongTimerInfo.timerSet calls it before sending.
 */
package com.galmevo.wukong.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * <p>旺空WiFi定时器属性</p>
 */
public class ClibWukongTimer extends ClibTimer {

    /**
     * 智能定时的工作状态参数
     */
    public ClibWukongWorkState mWorkState;

    public static String[] memberSequence() {
        return new String[]{"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration", "mWorkState"};
    }

    /**
     * 获取智能定时的工作状态参数
     * @return 返回智能定时的工作状态参数
     */
    public ClibWukongWorkState getWorkState() {
        return mWorkState;
    }

    /**
     * 设置智能定时的工作状态参数
     * @param state 智能定时的工作状态参数
     */
    void setWorkState(ClibWukongWorkState state) {
        // Stores the given object itself, then writes -1 into its wind and wind direction, so the
        // caller's object changes too; a null state throws.
        this.mWorkState = state;
        this.mWorkState.setWind((byte) -1);
        this.mWorkState.setWindDirection((byte) -1);
    }

    @Override
    public ClibWukongTimer clone() throws CloneNotSupportedException {
        ClibWukongTimer newObj = (ClibWukongTimer) super.clone();
        newObj.mWorkState = mWorkState == null ? null : mWorkState.clone();
        return newObj;
    }

    @Override
    public boolean isOpen() {
        return mWorkState != null && mWorkState.isOnoff();
    }

    // 使定时器类型与工作状态的开关一致
    void checkTimerData() {
        // Example: a non-periodic timer of type 1 whose state is off becomes type 2, and one of
        // type 2 whose state is on becomes type 1. A periodic timer keeps its type and is switched
        // on.
        if (isPeriod())
            setOnOff(true);
        else if (mType == 1 && !isOpen())
            mType = 2;
        else if (mType == 2 && isOpen())
            mType = 1;
    }

    public void setOnOff(boolean isOpen) {
        // Does nothing when there is no work state.
        if (mWorkState != null) mWorkState.setOnoff(isOpen);
    }
}
