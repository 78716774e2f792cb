/*
 * State holder for the body sensor; clone is a field-by-field copy, and since all three fields are
 * primitives the copy shares no state.
 */
package com.galmevo.mcbbodysensor.data;

/**
 * 人体传感器的状态
 */
public class ClibBodySensor implements Cloneable {
    /** 是否布防 */
    public boolean mGuardEnable;
    /** 电量百分比 */
    public byte mBattary;
    /** 布防期间检测到人的次数 */
    public int mDetectedCount;

    public static String[] memberSequence() {
        return new String[]{"mGuardEnable", "mBattary", "mDetectedCount"};
    }

    @Override
    public ClibBodySensor clone() throws CloneNotSupportedException {
        return (ClibBodySensor) super.clone();
    }
}
