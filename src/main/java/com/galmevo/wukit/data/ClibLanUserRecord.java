/*
 * Stands for one LAN user record and has no fields; the empty member order means nothing is
 * encoded, and clone makes a shallow copy.
 */
package com.galmevo.wukit.data;

/**
 * 局域网用户管理中的一条用户记录; 应用层不读取其中任何成员
 */
public class ClibLanUserRecord implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[0];
    }

    @Override
    public ClibLanUserRecord clone() throws CloneNotSupportedException {
        return (ClibLanUserRecord) super.clone();
    }
}
