/*
 * Stands for server backup storage ratios and has no fields; the empty member order means nothing
 * is encoded, and clone makes a shallow copy.
 */
package com.galmevo.wukit.data;

/**
 * 服务器备份数据的存储比例信息; 应用层不读取其中任何成员
 */
public class ClibSvrBackupData implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[0];
    }

    @Override
    public ClibSvrBackupData clone() throws CloneNotSupportedException {
        return (ClibSvrBackupData) super.clone();
    }
}
