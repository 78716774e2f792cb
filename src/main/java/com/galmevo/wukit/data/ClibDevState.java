/*
 * Live device state filled field by field; all fields are primitives, so clone gives a fully
 * separate copy.
 */
package com.galmevo.wukit.data;

/**
 * 设备实际状态
 */
public class ClibDevState implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Native order must be kept. Example: a mCpuUsage of 2550 means 25.50%.
        return new String[] {"mHandle", "mSn", "mDevTime", "mUptime", "mCpuUsage", "mMemUsage"};
    }

    /** 设备句柄 */
    public int mHandle;
    /** 设备sn */
    public long mSn;
    /** 设备当前时间(秒) */
    public int mDevTime;
    /** 设备运行时长(秒) */
    public int mUptime;
    /** cpu 使用率, 单位 0.01% */
    public int mCpuUsage;
    /** 内存使用率, 单位 0.01% */
    public int mMemUsage;

    @Override
    public ClibDevState clone() throws CloneNotSupportedException {
        return (ClibDevState) super.clone();
    }
}
