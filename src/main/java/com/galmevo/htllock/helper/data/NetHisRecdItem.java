/*
 * Plain holder for one server-side record: its index, timestamp, type and value.
 */
package com.galmevo.htllock.helper.data;

/**
 * 服务器上的一条锁端记录: 类型(锁协议的事件码)及其值
 */
public class NetHisRecdItem {
    public int index;
    public int timeStamp;
    public int type;
    public int value;
}
