/*
 * Holds one billing period's start time and its energy use in Wh, filled from JNI in the field
 * order memberSequence gives. It also offers a kWh view and a field-by-field clone.
 */
package com.galmevo.electric.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * 用电量信息定义。
 * <p>
 * 
 */
public class ClibElecConsume implements Cloneable{
    /** 本周期开始时间 */
    public int mBeginTime;
    /** 周期用电量(单位:Wh) */
    public int mElec;
    
    /**
     * 电量用电量信息成员变量在JNI中的定义顺序.<br>
     * JNI中通过这些定义的变量在类中的顺序来动态赋值，所以，当类成员变量更改或添加时，要注意该数组的变更!<br>
     * 
     * @return  返回一个字符串数组
     */
    public static String[] memberSequence() {
        return new String[] { "mBeginTime", "mElec" };
    }
    
    /** 
     * 获取本周期开始时间 
     */
    public int getBeginTime() {
        return mBeginTime;
    }

    /** 
     * 获取周期用电量(单位:Wh) 
     */
    public int getElec() {
        return mElec;
    }

    /**
     * 以 kw.h 为单位的电量
     */
    public float getKwhElec() {
        // Divides Wh by 1000 before formatting, with 1 as the digit argument; for example, 12345
        // Wh becomes 12.345 and is then passed to SysUtils.
        return SysUtils.Format.formatFloat(1.0f * mElec / 1000, 1);
    }
    
    @Override
    public ClibElecConsume clone() throws CloneNotSupportedException {
        return (ClibElecConsume) super.clone();
    }
}
