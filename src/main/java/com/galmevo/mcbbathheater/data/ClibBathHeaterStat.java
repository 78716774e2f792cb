/*
 * Holds one bath heater's state in public fields that native code fills and Java reads through
 * getters. memberSequence names those fields in order, the ACT_ codes pick which function a
 * control command targets, and the TEMP_ bounds limit the target temperature set by voice.
 */
package com.galmevo.mcbbathheater.data;

/**
 * 浴霸子设备状态
 * <b>Warning:</b> 底层会解析，减少字段需要核对
 */
public class ClibBathHeaterStat implements Cloneable{
    public static final int VALUE_OFF = 0x00;
    public static final int VALUE_ON = 0x01;

    /** 控制照明 */
    public static final byte ACT_BTHH_LIGHT = 0x00;
    /** 控制换气 */
    public static final byte ACT_BTHH_WIND = 0x01;
    /** 控制取暖 */
    public static final byte ACT_BTHH_HEAT = 0x02;
    /** 控制燃气 */
    public static final byte ACT_BTHH_GAS = 0x03;
    /** 控制智能等待 */
    public static final byte ACT_BTHH_SMART_WAIT = 0x04;
    /** 控制自动沐浴 */
    public static final byte ACT_BTHH_BATH_AUTO = 0x05;
    /** 温度 */
    public static final byte ACT_BTHH_TEMP = 0x06;

    /**
     * Bounds used by BathHeaterSlave voice control; every requested temperature is passed to
     * SpeechData.rangValue together with these two values.
     */
    public static final int TEMP_MAX = 35;
    public static final int TEMP_MIN = 25;

    /**
     * 模式:
     * 0x00:普通模式
     * 0x01:智能模式
     */
    public byte mMode;							//智能模式

    /** 照明状态, true 打开 false 关闭 */
    public boolean mLight;
    /** 换风状态, true 打开 false 关闭 */
    public boolean mWind;
    /** 取暖 1 状态, true 打开 false 关闭 */
    public boolean mHeat1;
    /** 取暖 2 状态, true 打开 false 关闭 */
    public boolean mHeat2;
    /** 有煤气状态, true 打开 false 关闭 */
    public boolean mGasEnable;
    /** 智能等待状态, true 打开 false 关闭 */
    public boolean mSmartWait;
    /** 智能洗浴状态, true 打开 false 关闭 */
    public boolean mAutoBath;
    /** 温度 */
    public byte mTemp;
    /** 是否支持室温 */
    public boolean mSupportRoomTemp;
    /** 室温 */
    public byte mRoomTemp;

    /**
     * Each string is a field name of this class in declaration order; renaming, adding or removing
     * a field needs the same change here.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mMode",
                "mLight",
                "mWind",
                "mHeat1",
                "mHeat2",
                "mGasEnable",
                "mSmartWait",
                "mAutoBath",
                "mTemp",
                "mSupportRoomTemp",
                "mRoomTemp"
        };
    }

    /**
     * Mode and room temperature have getters only; BathHeaterSlave sends the auto-bath command
     * only when this is not 0.
     */
    public byte getMode() {
        return mMode;
    }

    public boolean isLight() {
        return mLight;
    }

    public void setLight(boolean light) {
        mLight = light;
    }

    public boolean isWind() {
        return mWind;
    }

    public void setWind(boolean wind) {
        mWind = wind;
    }

    public boolean isHeat1() {
        return mHeat1;
    }

    public void setHeat1(boolean heat1) {
        mHeat1 = heat1;
    }

    public boolean isHeat2() {
        return mHeat2;
    }

    public void setHeat2(boolean heat2) {
        mHeat2 = heat2;
    }

    public boolean isGasEnable() {
        return mGasEnable;
    }

    public void setGasEnable(boolean gasEnable) {
        mGasEnable = gasEnable;
    }

    public boolean isSmartWait() {
        return mSmartWait;
    }

    public void setSmartWait(boolean smartWait) {
        mSmartWait = smartWait;
    }

    public boolean isAutoBath() {
        return mAutoBath;
    }

    public void setAutoBath(boolean autoBath) {
        mAutoBath = autoBath;
    }

    public byte getTemp() {
        return mTemp;
    }

    /**
     * Called by BathHeaterSlave after a temperature command returns 0, so the local copy holds the
     * value just sent.
     */
    public void setTemp(byte temp) {
        mTemp = temp;
    }

    public boolean isSupportRoomTemp() {
        return mSupportRoomTemp;
    }

    public byte getRoomTemp() {
        return mRoomTemp;
    }

    /**
     * A shallow copy is enough because every field is a primitive; McbBathHeaterInfo.clone relies
     * on this to give each copy its own state.
     */
    @Override
    protected ClibBathHeaterStat clone() throws CloneNotSupportedException {
        return (ClibBathHeaterStat) super.clone();
    }
}
