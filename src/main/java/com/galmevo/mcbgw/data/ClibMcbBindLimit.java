/*
 * Carries a router's binding limits, a smart-linkage flag and a switch-limit flag as public
 * fields, with read-only getters and a clone.
 */
package com.galmevo.mcbgw.data;

/**
 * <p>MCB路由器绑定限制信息</p>
 */
public class ClibMcbBindLimit implements Cloneable {
    public boolean mIsSupport;
    /** 最大灯数量 */
    public short mMaxLightNum;
    /** 最大普通设备数量 */
    public short mMaxDevNum;
    /** 是否开放智能联动区域 */
    public boolean mSdlEnable;
    /** 设备开关限制 */
    public boolean mFlag;

    /**
     * 获取成员顺序
     *
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        // Lists the five field names in their declaration order.
        return new String[]{"mIsSupport", "mMaxLightNum", "mMaxDevNum", "mSdlEnable", "mFlag"};
    }

    /**
     * 获取MCB路由器是否支持限制
     *
     * @return 是否支持限制
     */
    public boolean isSupport() {
        return mIsSupport;
    }

    /**
     * 获取灯绑定上限
     *
     * @return 灯绑定上限
     */
    public short getMaxLightNum() {
        return mMaxLightNum;
    }

    /**
     * 获取普通设备绑定上限
     *
     * @return 普通设备绑定上限
     */
    public short getMaxDevNum() {
        return mMaxDevNum;
    }

    /**
     * 当前是否开放智能联动区域
     *
     * @return 是否开放智能联动区域
     */
    public boolean isSdlEnable() {
        return mSdlEnable;
    }

    /**
     * 设备开关限制
     *
     * @return 设备开关限制标志
     */
    public boolean isFlag() {
        return mFlag;
    }

    @Override
    protected ClibMcbBindLimit clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow Object.clone gives a fully independent copy.
        return (ClibMcbBindLimit) super.clone();
    }
}
