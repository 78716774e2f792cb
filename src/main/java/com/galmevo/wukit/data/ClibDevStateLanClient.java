/*
 * Stands for one LAN client of a device and has no fields; the empty member order means nothing is
 * encoded, and clone makes a shallow copy.
 */
package com.galmevo.wukit.data;

/**
 * 设备LAN口下的一个客户端; 应用层不读取其中任何成员
 */
public class ClibDevStateLanClient implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[0];
    }

    @Override
    public ClibDevStateLanClient clone() throws CloneNotSupportedException {
        return (ClibDevStateLanClient) super.clone();
    }
}
