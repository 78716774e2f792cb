package com.galmevo.wukit.data;

/**
 * 设备的一个网口
 */
public class ClibDevEthItem {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mName", "mIp", "mTxRate"};
    }

    /** 网口名称, 可能为空 */
    public String mName;
    /** 网口ip, 0为未连接 */
    public int mIp;
    /** 发送速率(B/s) */
    public int mTxRate;
}
