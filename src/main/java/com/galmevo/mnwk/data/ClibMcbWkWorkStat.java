/*
 * Holds the device's working state as public fields: power on/off, mode, temperature, wind and
 * wind direction. memberSequence names those fields in declaration order, alongside the accessors
 * and a clone.
 */
package com.galmevo.mnwk.data;

/**
 * 微空气模式
 */
public class ClibMcbWkWorkStat implements Cloneable {
    // 打开关闭
    public boolean mOnoff;
    // 模式
    public byte    mMode;
    // 温度
    public byte    mTemp;
    // 风量
    public byte    mWind;
    // 风向
    public byte    mWindDirect;

    public static String[] memberSequence() {
        return new String[]{
                "mOnoff",
                "mMode",
                "mTemp",
                "mWind",
                "mWindDirect",
        };
    }

    /*========================= 复制函数 =========================*/
    @Override
    protected ClibMcbWkWorkStat clone() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is a primitive. The method is
        // protected, yet McbWukongInfo can still call it because it is in the same package.
        return (ClibMcbWkWorkStat) super.clone();
    }

    public void setOnoff(boolean onoff) {
        mOnoff = onoff;
    }

    public boolean getOnoff() {
        return mOnoff;
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        mMode = mode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public void setTemp(byte temp) {
        mTemp = temp;
    }

    public byte getWind() {
        return mWind;
    }

    public void setWind(byte wind) {
        mWind = wind;
    }

    public byte getWindDirect() {
        return mWindDirect;
    }

    public void setWindDirect(byte windDirect) {
        mWindDirect = windDirect;
    }
}
