/*
 * Builds a data query tagged with the device's current reset count, read through the handle at
 * construction. It also holds an optional list of ClibTmRDataItem entries, set through the varargs
 * constructor or setItems.
 */
package com.galmevo.history.data;

import com.galmevo.base.ui.utils.UiUtils;

@Deprecated
public class ClibTmRDataParam {
    public static String[] memberSequence(){
        return new String[]{"mResetCount","mItems"};
    }
    public ClibTmRDataParam(int handle){
        mResetCount = UiUtils.Dev.getDevResetNum(handle);
    }

    public ClibTmRDataParam(int handle, ClibTmRDataItem... items) {
        this(handle);
        setItems(items);
    }

    /**
     * 一个或多个类型数据查询参数的集合
     */
    public ClibTmRDataItem[] mItems;

    /**
     * 当前统计的历史数据的设备重置次数；在从数据库查第一次统计数据时为 0，当设备重置次数加载数据库中的此值不一致时表示设备已经重置过，
     * 设置此参数再统计一次并将返回的结果的重置次数保存到数据库中以便下次使用
     */
    public int mResetCount;

    /** 设置条目 */
    public void setItems(ClibTmRDataItem... items) {
        // A null or empty argument leaves a zero-length array, so mItems is never null after this
        // call.
        if (items == null || items.length <= 0) {
            this.mItems = new ClibTmRDataItem[0];
            return;
        }

        this.mItems = new ClibTmRDataItem[items.length];
        // The copy is a new array of the same length, so later changes to the caller's array slots
        // do not reach mItems.
        System.arraycopy(items, 0, mItems, 0, items.length);
    }
}
