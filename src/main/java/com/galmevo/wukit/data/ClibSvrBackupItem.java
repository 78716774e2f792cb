/*
 * Describes one backup held on the server: its file id, export time, router nickname, extension
 * count and SSID, with read accessors and the field order for the native message. clone is
 * shallow, but the fields are primitives and Strings, which cannot change, so the copy shares
 * nothing mutable.
 */
package com.galmevo.wukit.data;

/**
 * 用户备份的数据配置中的某一项
 */
public class ClibSvrBackupItem implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Names must match the fields exactly and keep this order for the native encoding.
        return new String[] {"mSvrItemId", "mExportTime", "mDevNickname", "mSlaveCount", "mSsid"};
    }

    /**
     * 备份数据文件的ID
     */
    public long mSvrItemId;
    /**
     * 备份时间
     */
    public int mExportTime;
    /**
     * 备份路由昵称
     */
    public String mDevNickname;
    /**
     * 备份路由扩展数量
     */
    public int mSlaveCount;
    /**
     * 备份路由的wi-fi ssid
     */
    public String mSsid;

    /**
     * 获取备份数据文件的ID
     * @return 字段值
     */
    public long getSvrItemId() {
        return mSvrItemId;
    }

    /**
     * 获取备份数据导出时间
     * @return 字段值
     */
    public int getExportTime() {
        return mExportTime;
    }

    /**
     * 获取备份时候的路由昵称
     * @return 字段值
     */
    public String getDevNickname() {
        return mDevNickname;
    }

    /**
     * 获取备份时候路由扩展的数量
     * @return 字段值
     */
    public int getSlaveCount() {
        return mSlaveCount;
    }

    /**
     * 获取备份时候的路由ssid
     * @return 字段值
     */
    public String getSsid() {
        return mSsid;
    }

    /**
     * clone is protected, so it can be called from this package, as ClibSvrCfgBackup.clone does
     * for each item.
     */
    @Override
    protected ClibSvrBackupItem clone() throws CloneNotSupportedException {
        // 浅度复制
        return (ClibSvrBackupItem) super.clone();
    }
}
