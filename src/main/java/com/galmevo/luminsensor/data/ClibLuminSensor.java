/*
 * State holder for the light sensor; clone is a field-by-field copy, and since all three fields
 * are primitives the copy shares no state with the original.
 */
package com.galmevo.luminsensor.data;

/**
 * 光照传感器的状态
 */
public class ClibLuminSensor implements Cloneable {
    /** 光照等级 0~10 */
    public byte mLightLevel;
    /** 光照强度 (lux), 无符号 16 位 */
    public short mLightValue;
    /** 电量百分比 */
    public byte mBattery;

    public static String[] memberSequence() {
        return new String[]{"mLightLevel", "mLightValue", "mBattery"};
    }

    @Override
    public ClibLuminSensor clone() throws CloneNotSupportedException {
        return (ClibLuminSensor) super.clone();
    }
}
