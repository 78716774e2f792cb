/*
 * Groups the smartconfig totals, a configuration count and an IP count held as signed bytes, with
 * one statistics item per IP. Getters return the fields as stored, and clone copies the item array
 * deeply.
 */
package com.galmevo.aprivate.data;

/**
 * 用于用户smartconfig的当前配置数量及各个ip的访问次数统计
 */
public class ClibAlsSmartConfigInfo implements Cloneable {
    public byte mConfigTimes;
    public byte mIpNum;
    public ClibAlsSmartConfigItem[] mItems;

    public static String[] memberSequence() {
        return new String[]{"mConfigTimes", "mIpNum", "mItems"};
    }

	/**
     * 获取配置总数
     *
     * @return the configTimes
     */
    public byte getConfigTimes() {
        return mConfigTimes;
    }

    /**
     * 获取设备ip数量
     *
     * @return the ipNum
     */
    public byte getIpNum() {
        return mIpNum;
    }

    /**
     * 获取ip list
     *
     * @return the items
     */
    public ClibAlsSmartConfigItem[] getItems() {
        return mItems;
    }

    /**
     * Replaces the copied array and each item with fresh clones so the copy's counters are
     * independent; every element of mItems must be non-null or the loop throws
     * NullPointerException.
     */
    @Override
    protected ClibAlsSmartConfigInfo clone() throws CloneNotSupportedException {
        ClibAlsSmartConfigInfo clone = (ClibAlsSmartConfigInfo) super.clone();
        if (null != mItems) {
            clone.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                clone.mItems[i] = mItems[i].clone();
            }
        }
        return clone;
    }
}
