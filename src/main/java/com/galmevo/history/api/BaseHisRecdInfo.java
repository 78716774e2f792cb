/*
 * Holds the summary of a device's history store for one item type T: the newest index, the oldest
 * index still held, the capacity, a handle and a data type. SuperHisRecdUI.updateHisInfo hands the
 * whole object to a native update call, together with the data type ordinal and the class name,
 * and afterwards reads these fields through the getters. Subclasses supply the fetched items
 * through takeDevHisItems, which toString also calls to report how many items there are.
 */
package com.galmevo.history.api;

import com.galmevo.history.data.HisRecdDataType;

/**
 * 历史记录信息基类
 *
 */
public abstract class BaseHisRecdInfo<T extends BaseHisRecdItem> implements Cloneable, IHisRecordInfo<T> {

    public static final int THRESHOLD_TIMESTAMP = 946656000;

    /**
     * Newest record index on the device; unread counts and the linkage query code treat it as the
     * top of the index range.
     */
    public int mCurrentIndex = 0;
    /**
     * Oldest index the device still holds, returned by getFirstIndex.
     */
    public int mIndex = 0;
    /**
     * Device capacity; SuperHisRecdUI.getUnReadCount caps its result at this value.
     */
    public int mMaxCount = 0;

    /**
     * Set through setHandle; in this class only toString reads it.
     */
    private int mHandle = 0;
    /**
     * Starts as UN_KNOW and its ordinal goes into the native update, so owners set the real type
     * first, as CommLnkgHisRecdUIImpl does with LINKAGE.
     */
    private HisRecdDataType mDataType = HisRecdDataType.UN_KNOW;

    /**
     * Lists the three index fields in a fixed order that differs from declaration order (mMaxCount
     * before mIndex), so editing it changes the sequence any consumer of this array sees.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mCurrentIndex",
                "mMaxCount",
                "mIndex",
        };
    }

    /**
     * 设置句柄.
     * @param handle
     */
    public final void setHandle(int handle) {
        mHandle = handle;
    }

    /**
     * 设置历史记录的数据类型.
     * @param dataType
     */
    public void setDataType(HisRecdDataType dataType) {
        mDataType = dataType;
    }

    /**
     * 获取历史记录的数据类型.
     * @return
     */
    public HisRecdDataType getDataType() {
        return mDataType;
    }

    /**
     * 获取当前最新索引值.
     * @return 当前最新索引值.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * 获取历史记录保存最大数量.
     * @return 历史记录保存最大数量.
     */
    public int getMaxCount() {
        return mMaxCount;
    }

    /**
     * 获取设备最老索引值.
     * @return 设备最老索引值.
     */
    public int getFirstIndex() {
        return mIndex;
    }

    /**
     * Shallow field copy through Object.clone, narrowed to this type; reference fields such as
     * mDataType are shared with the copy.
     */
    @Override
    protected BaseHisRecdInfo clone() throws CloneNotSupportedException {
        return (BaseHisRecdInfo) super.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName()).append("{");
        sb.append("mCurrentIndex=").append(mCurrentIndex);
        sb.append(",mIndex=").append(mIndex);
        sb.append(",mMaxCount=").append(mMaxCount);
        sb.append(",mHandle=").append(mHandle);
        sb.append(",mDataType=").append(mDataType);

        // A null item array is reported as items=null instead of a length.
        T[] hisItems = takeDevHisItems();
        if(hisItems != null) {
            sb.append(",items.length=").append(hisItems.length);
        } else {
            sb.append(",items=null");
        }

        sb.append("}");
        return sb.toString();
    }
}
