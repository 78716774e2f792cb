/*
 * Carries a device network port's IP as one int; memberSequence names that single field for
 * encoding, and clone makes a shallow field copy.
 */
package com.galmevo.wukit.data;

/**
 * 设备网口(WAN/LAN)信息
 */
public class ClibDevStateNI implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mIp"};
    }

    /** 网口ip */
    public int mIp;

    @Override
    public ClibDevStateNI clone() throws CloneNotSupportedException {
        return (ClibDevStateNI) super.clone();
    }
}
