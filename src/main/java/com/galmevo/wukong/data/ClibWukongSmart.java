/*
 * Holds two smart-feature switches and a ClibCmacInfo record. The child-lock getters read through
 * that record and fall back to false and 0 when it is null.
 */
package com.galmevo.wukong.data;

import com.galmevo.commonaircon.data.ClibCmacInfo;

/**
 * <p>旺空-智能属性</p>
 */
public class ClibWukongSmart implements Cloneable {

    /**
     * 开启智能
     */
    public boolean mSmartOnEnable;

    /**
     * 智能睡眠
     */
    public boolean mSmartSleepEnable;

    /**
     * 子锁属性
     */
    public ClibCmacInfo mCmacInfo;

    public static String[] memberSequence() {
        return new String[]{"mSmartOnEnable", "mSmartSleepEnable", "mCmacInfo"};
    }

    /**
     * 是否支持开启智能
     * @return 如果返回true, 表示支持
     */
    public boolean isSmartOnEnable() {
        return mSmartOnEnable;
    }

    /**
     * 是否支持智能睡眠
     * @return 如果返回true, 表示支持
     */
    public boolean isSmartSleepEnable() {
        return mSmartSleepEnable;
    }

    /**
     * 是否支持子锁功能
     * @return 如果返回true, 表示支持子锁
     */
    public boolean isSupportChildLock() {
        // The short-circuit keeps a missing record from throwing; false then means no child lock.
        return mCmacInfo != null && mCmacInfo.mSupportChildLock;
    }

    /**
     * 获取子锁模式
     * @return 子锁模式
     */
    public byte getChildLockMode() {
        return mCmacInfo != null ? mCmacInfo.getChildLockMode() : 0;
    }

    @Override
    public ClibWukongSmart clone() throws CloneNotSupportedException {
        ClibWukongSmart newObj = (ClibWukongSmart) super.clone();
        // Cloned so the copy's child-lock data can change without affecting the source.
        newObj.mCmacInfo = mCmacInfo == null ? null : mCmacInfo.clone();
        return newObj;
    }
}
