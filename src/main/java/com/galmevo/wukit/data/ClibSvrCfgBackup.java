/*
 * Bundles the backup storage-ratio data with the array of backup items, and its clone gives a copy
 * that holds its own storage data object, array and items, each made by that object's clone.
 */
package com.galmevo.wukit.data;

/**
 * clib中的关于服务器备份配置项（用户导入导出配置项）信息
 */
public class ClibSvrCfgBackup implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mBackupData", "mItems"};
    }

    /**
     * 备份数据的存储比例信息
     */
    public ClibSvrBackupData mBackupData;
    /**
     * 用户备份数据配置项列表
     */
    public ClibSvrBackupItem[] mItems;

    /**
     * 获取备份数据存储比例信息
     * @return 字段值
     */
    public ClibSvrBackupData getBackupData() {
        return mBackupData;
    }

    /**
     * 获取用户备份数据配置项列表
     * @return 字段值
     */
    public ClibSvrBackupItem[] getItems() {
        return mItems;
    }

    @Override
    protected ClibSvrCfgBackup clone() throws CloneNotSupportedException {
        // super.clone copies only the references; the following lines replace them with copies.
        ClibSvrCfgBackup cfgBackup = (ClibSvrCfgBackup) super.clone();
        // 对下列实例执行深度克隆
        cfgBackup.mBackupData = mBackupData == null ? null : mBackupData.clone();
        // A null item array stays null in the copy, as super.clone left it.
        if (mItems != null) {
            // Cloning the array copies only its references, so the loop swaps in a clone of each
            // item; any null entry would throw NullPointerException here.
            cfgBackup.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; ++i) {
                cfgBackup.mItems[i] = mItems[i].clone();
            }
        }
        return cfgBackup;
    }
}
