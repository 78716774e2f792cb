/*
 * Extends the generic timer with temperatures. Each temperature is stored as an integer byte plus
 * a tenths byte at a scale of 10. Getters recombine the two parts and clamp the result; setters
 * split a float by truncation. Type TYPE_CONST_TEMP gets preset schedule and min/max values in
 * setType and counts as periodic. isSimpleTimer recognises a marker value of -1 in both bytes.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class ClibHeatValveTimer extends ClibTimer {
    /**
     * 恒温类型，定时器类型
     */
    public static final short TYPE_CONST_TEMP = 6; // 某段时间温度
    /**
     * 温度简单格式值
     */
    public static final byte SIMPLE_TEMP_VALUE = -1;
    /**
     * 整数缩放率
     */
    private static final int RATE_TEMP = 10;
    /**
     * 定时温度，整数部分及小数部分
     */
    public byte mTempInt;
    /**
     * Holds the tenths of mTempInt, so 20 and 5 together mean 20.5.
     */
    public byte mTempDesc;

    /**
     * 周期性用，某个时间段激活定时开始的时间及结束时间
     */
    public byte mTempStartInt;
    public byte mTempStartDesc;
    public byte mTempEndInt;
    public byte mTempEndDesc;

    /**
     * 恒温模式使用，最大最小温度
     */
    public byte mTempMaxInt;
    public byte mTempMaxDesc;
    public byte mTempMinInt;
    public byte mTempMinDesc;

    /**
     * Inherited timer fields come first, followed by the temperature byte pairs in this order;
     * renaming a field requires updating this list.
     */
    public static String[] memberSequence() {
        return new String[]{"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration", "mTempInt", "mTempDesc",
                "mTempStartInt", "mTempStartDesc", "mTempEndInt", "mTempEndDesc", "mTempMaxInt", "mTempMaxDesc",
                "mTempMinInt", "mTempMinDesc",};
    }

    @Override
    public void setType(short type) {
        super.setType(type);

        if (type == TYPE_CONST_TEMP) {
            // These presets are written after super.setType, so they override anything the base
            // set for this type. Only the integer parts of max and min are set; their tenths keep
            // their previous values.
            mHour = 7;
            mMin = 0;
            mDuration = 15 * 60;
            mWeek = 0x3e;
            mTempMaxInt = 18;
            mTempMinInt = 15;
        }
    }

    /**
     * 获取定时温度<br>
     * 单位摄氏度，范围4.5——30.5度
     *
     * @return
     */
    public float getTemp() {
        // For example, 20 and 5 give 20.5. The lower bound is 4.5 here, but 5.0 in the other
        // temperature getters, which lets isTimerOFF see 4.5.
        final float temp = mTempInt + mTempDesc / (float) RATE_TEMP;
        return BsLogicUtils.Business.limitValue(4.5f, 30.5f, temp).floatValue();
    }

    /**
     * 设置定时温度<br>
     * 单位摄氏度
     *
     * @param value
     */
    public void setTemp(float value) {
        mTempInt = (byte) (value);
        // Casting to byte truncates toward zero. So 21.5 splits into 21 and 215-210 = 5, and -2.5
        // splits into -2 and -5, which recombine to -2.5.
        mTempDesc = (byte) (value * RATE_TEMP - mTempInt * RATE_TEMP);
    }

    /**
     * 获取定时开始温度
     *
     * @return
     */
    public float getStartTemp() {
        final float temp = mTempStartInt + mTempStartDesc / (float) RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 30.5f, temp).floatValue();
    }

    /**
     * 设置定时开始温度
     *
     * @param value
     */
    public void setStartTemp(float value) {
        mTempStartInt = (byte) (value);
        mTempStartDesc = (byte) (value * RATE_TEMP - mTempStartInt * RATE_TEMP);
    }

    /**
     * 获取定时结束温度
     *
     * @return
     */
    public float getEndTemp() {
        final float temp = mTempEndInt + mTempEndDesc / (float) RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 30.5f, temp).floatValue();
    }

    /**
     * 设置定时结束温度
     *
     * @param value
     */
    public void setEndTemp(float value) {
        mTempEndInt = (byte) (value);
        mTempEndDesc = (byte) (value * RATE_TEMP - mTempEndInt * RATE_TEMP);
    }

    /**
     * 获取定时器最小温度
     *
     * @return
     */
    public float getMinTemp() {
        final float temp = mTempMinInt + mTempMinDesc / (float) RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 30.5f, temp).floatValue();
    }

    /**
     * 设置定时器最小温度
     *
     * @param value
     */
    public void setMinTemp(float value) {
        mTempMinInt = (byte) (value);
        mTempMinDesc = (byte) (value * RATE_TEMP - mTempMinInt * RATE_TEMP);
    }

    /**
     * 获取定时器最大温度
     *
     * @return
     */
    public float getMaxTemp() {
        final float temp = mTempMaxInt + mTempMaxDesc / (float) RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 30.5f, temp).floatValue();
    }

    /**
     * 设置定时器最大温度
     *
     * @param value
     */
    public void setMaxTemp(float value) {
        mTempMaxInt = (byte) (value);
        mTempMaxDesc = (byte) (value * RATE_TEMP - mTempMaxInt * RATE_TEMP);
    }

    @Override
    public boolean isPeriod() {
        // A constant-temperature timer counts as periodic in addition to whatever the base class
        // treats as periodic.
        return super.isPeriod() || mType == TYPE_CONST_TEMP;
    }

    /**
     * 定时器温度是否为关
     *
     * @return 定时温度小于等于4.5时为关
     */
    public boolean isTimerOFF() {
        // Because getTemp clamps to 4.5 at the bottom, any raw value below 4.5, including the
        // -1/-1 marker, counts as off.
        return getTemp() <= 4.5f;
    }

    /**
     * 获取定时器是否为简单定时器 <br>
     * 定时温度为简单格式值，或开始温度为简单格式值且结束温度小于等于4.5
     *
     * @return
     */
    public boolean isSimpleTimer() {
        if (mTempInt == SIMPLE_TEMP_VALUE && mTempDesc == SIMPLE_TEMP_VALUE) {
            return true;
        }

        // The end temperature is combined from the raw bytes here. getEndTemp clamps to at least
        // 5.0, so through getEndTemp this test could never pass.
        return mTempStartInt == SIMPLE_TEMP_VALUE && mTempStartDesc == SIMPLE_TEMP_VALUE && mTempEndInt + mTempEndDesc / (float) RATE_TEMP <= 4.5f;
    }

    @Override
    public ClibHeatValveTimer clone() throws CloneNotSupportedException {
        return (ClibHeatValveTimer) super.clone();
    }
}
