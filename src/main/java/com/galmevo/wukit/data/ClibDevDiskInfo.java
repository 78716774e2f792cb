/*
 * Disk summary copied across the jni layer, member by member, in the order memberSequence gives.
 */
package com.galmevo.wukit.data;

/**
 * 设备磁盘信息, 容量单位MB
 */
public class ClibDevDiskInfo implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Must match the native encoding order and the field names exactly.
        return new String[] {"mTotalCapacity", "mUsedCapacity", "mItems"};
    }

    /** 总容量 */
    public int mTotalCapacity;
    /** 已用容量 */
    public int mUsedCapacity;
    /** 各磁盘 */
    public ClibDevDiskItem[] mItems;

    @Override
    public ClibDevDiskInfo clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the mItems array and its items with the original.
        return (ClibDevDiskInfo) super.clone();
    }
}
