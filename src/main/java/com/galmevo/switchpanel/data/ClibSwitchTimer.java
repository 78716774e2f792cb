/*
 * A timer entry for an on/off device that adds a target on/off word and a line count to the
 * inherited timer fields. setType fills in a new entry: the current hour and minute, and a
 * duration of 0 for type 1 or 60 for any other type, which decides what isPeriod returns.
 */
package com.galmevo.switchpanel.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 通断设备 定时条目内容
 *
 */
public class ClibSwitchTimer extends ClibTimer {


    /**
     * 定时开关状态
     */
    public int mOnOffStat;
    /**
     * 开关路数
     */
    public byte mLineNum;

    /**
     * The inherited timer field names come first, then the two fields declared here.
     */
    public static String[] memberSequence() {
        return new String[]{"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration",
                "mOnOffStat", "mLineNum"};
    }

    /**
     * 获取定时的开关状态
     * @return
     */
    public int getTimerOnOff(){
        return mOnOffStat;
    }

    /**
     * 设置定时的开关状态
     */
    public void setTimerOnOff(int onOffStat){
        mOnOffStat = onOffStat;
    }


    /**
     * 是否是区段定时
     * @return
     */
    @Override
    public boolean isPeriod() {
        return mDuration > 0;
    }




    public byte getLineNum(){
        return mLineNum;
    }

    @Override
    public ClibSwitchTimer clone() throws CloneNotSupportedException {
        return (ClibSwitchTimer) super.clone();
    }

    /**
     * This also resets the start time to the current hour and minute, so calling it on an existing
     * entry overwrites that entry's time.
     */
    @Override
    public void setType(short type) {
        mType = type;
        mHour = SysUtils.Time.getCurrentHour(true);
        mMin = SysUtils.Time.getCurrentMinute();
        switch (mType){
            case 1:
                mDuration = 0;
                break;
            case 2:
                mDuration = 60;
                break;
            default:
                mDuration = 60;
                break;
        }
    }
}
