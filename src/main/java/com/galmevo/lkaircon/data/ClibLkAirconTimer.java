/*
 * Extends the base timer with the air conditioner's run mode, wind speed, temperature in tenths of
 * a degree and scene mode, in the field order the native layer copies. The type field doubles as
 * the on/off state, with 2 meaning off and 5 meaning on, and setType also sets the duration to
 * match the type.
 */
package com.galmevo.lkaircon.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 定时数据对象
 */

public class ClibLkAirconTimer extends ClibTimer {
    // 运行模式
    public byte mRunMode;
    //风速
    public byte mWindSpeed;
    //温度,单位0.1度
    public short mTemp;
    //预设场景
    public byte mSceneMode;


    public static String[] memberSequence() {
        // mId through mDuration come from the base timer; this list must match the copy order
        // exactly.
        return new String[] { 	    // 发送结构体的顺序
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mRunMode",
                "mWindSpeed",
                "mTemp",
                "mSceneMode"
        };
    }

    public byte getRunMode() {
        return mRunMode;
    }

    public void setRunMode(byte mRunMode) {
        this.mRunMode = mRunMode;
    }

    public byte getWindSpeed() {
        return mWindSpeed;
    }

    public void setWindSpeed(byte mWindSpeed) {
        this.mWindSpeed = mWindSpeed;
    }

    /**
     * 获取温度.
     *
     * @return 温度
     */
    public float getTemp() {
        // Divides the stored tenths by 10 and passes the result with the 5.0 and 35.0 bounds, so a
        // stored 235 is passed as 23.5.
        return BsLogicUtils.Business.limitValue(
                ClibLkAirconStat.LK_TEMP_MIN,
                ClibLkAirconStat.LK_TEMP_MAX,
                mTemp / ClibLkAirconStat.TEMP_RATE).floatValue();
    }

    /**
     * 设置温度
     *
     * @param temp 温度
     */
    public void setTemp(float temp) {
        // Nothing is limited on write; 20.0 stores 200, and the cast drops any fraction of a
        // tenth.
        this.mTemp = (short) (temp * ClibLkAirconStat.TEMP_RATE);
    }

    public byte getSceneMode() {
        return mSceneMode;
    }

    public void setSceneMode(byte mSceneMode) {
        this.mSceneMode = mSceneMode;
    }

    /**
     * 是否打开
     *
     * @return true打开, false关闭
     */
    @Override
    public boolean isOpen() {
        // Any type other than 2 counts as open, including type 4.
        return mType != 2;
    }

    /**
     * 设置是否打开
     *
     * @param open true打开, false关闭
     */
    public void setOpen(boolean open) {
        if (open) {
            this.mType = 5;
        } else {
            this.mType = 2;
        }
    }

    /**
     * 根据类型刷新timer持续时间
     *
     * @param type 定时器类型
     */
    @Override
    public void setType(short type) {
        super.setType(type);
        // The base setter runs first. Types 2 and 5 then clear the duration, type 4 sets it to 60,
        // and other types leave it unchanged.
        switch (type) {
            case 2:
            case 5:
                mDuration = 0;
                break;
            case 4:
                mDuration = 60;
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "ClibLkAirconTimer{" +
                "mRunMode=" + mRunMode +
                ", mWindSpeed=" + mWindSpeed +
                ", mTemp=" + mTemp +
                ", mSceneMode=" + mSceneMode +
                ", mId=" + mId +
                ", mEnable=" + mEnable +
                ", mType=" + mType +
                ", mHour=" + mHour +
                ", mMin=" + mMin +
                ", mWeek=" + mWeek +
                ", mDuration=" + mDuration +
                '}';
    }

    @Override
    public ClibLkAirconTimer clone() throws CloneNotSupportedException {
        return (ClibLkAirconTimer)super.clone();
    }
}
