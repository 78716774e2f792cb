/*
 * Holds the two flags of a single-switch device, together with its power and action constants.
 * Because both fields are booleans, clone is a plain super.clone.
 */
package com.galmevo.mcbwuneng.data;

public class ClibMcbwWnState implements Cloneable {
    /**
     * Names the two fields in the order they are copied.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mSupportPeriodTimer",
                "mOnoff"
        };
    }

    /**
     * 是否支持周期性定时
     */
    public boolean mSupportPeriodTimer;

    /**
     * 开关状态
     */
    public boolean mOnoff;

    /**
     * 开
     */
    public final static byte POWER_ON = 1;
    /**
     * 关
     */
    public final static byte POWER_OFF = 0;

    /**
     * 控制开关
     */
    public final static byte ACT_CTRL_ONOFF = 0x43;

    public boolean isOnoff() {
        return mOnoff;
    }

    public boolean isSupportPeriodTimer() {
        return mSupportPeriodTimer;
    }

    @Override
    protected ClibMcbwWnState clone() throws CloneNotSupportedException {
        return (ClibMcbwWnState) super.clone();
    }
}
