/*
 * Holds the four byte settings of one curve command point, with plain getters and setters and no
 * range checks.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacSTCPoint implements Cloneable {
    // 智能曲线指令点的 模式
    public byte mMode;
    // 智能曲线指令点的 目标温度
    public byte mTemp;
    // 智能曲线指令点的 风速
    public byte mWind;
    // 智能曲线指令点的 扫风模式
    public byte mWindDir;


    /**
     * Returns a new array on each call, naming the four fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[]{"mMode", "mTemp", "mWind", "mWindDir"};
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

    public byte getWindDir() {
        return mWindDir;
    }

    public void setWindDir(byte windDir) {
        mWindDir = windDir;
    }

    @Override
    public ClibCmacSTCPoint clone() throws CloneNotSupportedException {
        // Since every field is a byte, the shallow copy from super.clone is already fully
        // independent.
        return (ClibCmacSTCPoint) super.clone();
    }
}
