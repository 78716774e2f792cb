/*
 * Holds three detection flags, three probe fault flags and a beeping flag; the alarm and fault
 * summaries are derived from them.
 */
package com.galmevo.multisensor3.data;

/**
 * 3合1传感器(燃气/烟雾/一氧化碳)的状态
 */
public class Clib3In1Sensor implements Cloneable {
    /** 检测到燃气 */
    public boolean mDetectGas;
    /** 检测到烟雾 */
    public boolean mDetectSmoke;
    /** 检测到一氧化碳 */
    public boolean mDetectCo;
    /** 燃气探头故障 */
    public boolean mGasDetectorFault;
    /** 烟雾探头故障 */
    public boolean mSmokeDetectorFault;
    /** 一氧化碳探头故障 */
    public boolean mCoDetectorFault;
    /** 设备正在鸣响 */
    public boolean isBibi;

    /**
     * Lists all seven fields by name, in declaration order.
     */
    public static String[] memberSequence() {
        return new String[]{"mDetectGas", "mDetectSmoke", "mDetectCo", "mGasDetectorFault",
                "mSmokeDetectorFault", "mCoDetectorFault", "isBibi"};
    }

    /** 任一探头报警 */
    public boolean isAlarm() {
        // isBibi is not part of this check, so a beeping device with no detection flag set reports
        // false.
        return mDetectGas || mDetectSmoke || mDetectCo;
    }

    /** 任一探头故障 */
    public boolean isFault() {
        return mGasDetectorFault || mSmokeDetectorFault || mCoDetectorFault;
    }

    @Override
    public Clib3In1Sensor clone() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is a primitive boolean.
        return (Clib3In1Sensor) super.clone();
    }
}
