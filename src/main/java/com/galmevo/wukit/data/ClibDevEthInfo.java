/*
 * Network port list with a validity flag, filled in the order memberSequence gives.
 */
package com.galmevo.wukit.data;

/**
 * 设备网口信息
 */
public class ClibDevEthInfo implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mDataValid", "mItems"};
    }

    /** 数据有效性 */
    public boolean mDataValid;
    /** 各网口 */
    public ClibDevEthItem[] mItems;

    @Override
    public ClibDevEthInfo clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the mItems array and its items.
        return (ClibDevEthInfo) super.clone();
    }
}
