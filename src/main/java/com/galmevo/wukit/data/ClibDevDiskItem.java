/*
 * One disk's details, filled in the order memberSequence gives.
 */
package com.galmevo.wukit.data;

/**
 * 设备的一块磁盘
 */
public class ClibDevDiskItem {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Entries must name this class's fields exactly and follow the native order.
        return new String[] {"mModel", "mSerial", "mCapacity", "mTemp"};
    }

    /** 型号 */
    public String mModel;
    /** 序列号 */
    public String mSerial;
    /** 容量(MB) */
    public int mCapacity;
    /** 温度(℃) */
    public int mTemp;
}
