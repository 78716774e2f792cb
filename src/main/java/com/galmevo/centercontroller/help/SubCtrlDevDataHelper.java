/*
 * Stores per-sub-device display settings in a dedicated local database, one row per pair of
 * main-device serial number and sub-device ID. A lazily created singleton wraps the store and
 * offers queries by serial number alone or by serial plus sub ID, deletion by serial, and
 * save-or-update. The nested item class maps the table columns through the annotations.
 */
package com.galmevo.centercontroller.help;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;

import java.io.Serializable;
import java.util.List;

public final class SubCtrlDevDataHelper {
    public static final String DB_NAME = "db_subdev_data.db";    // 数据库名称
    private IDBStore mDbStore;
    /**
     * volatile is needed so the double-checked locking in getHelper publishes a fully constructed
     * instance.
     */
    private volatile static SubCtrlDevDataHelper sHelper;

    private SubCtrlDevDataHelper() {
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
    }

    /**
     * The second null check inside the lock stops two threads from both creating the helper.
     */
    public static SubCtrlDevDataHelper getHelper() {
        if (sHelper == null) {
            synchronized (SubCtrlDevDataHelper.class) {
                if (sHelper == null) {
                    sHelper = new SubCtrlDevDataHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 查询子设备数据项
     * @param sn 主设备sn(sn+subId才是唯一的，此处SN便于查询所有子设备)
     */
    @Nullable
    public List<SubCtrlDevDataItem> queryItem(long sn) {
        // Returns every sub-device row under this main device, which is how all of its children
        // are listed at once.
        Selector seletor = Selector.from(SubCtrlDevDataItem.class).expr(SubCtrlDevDataItem.ACCTRL_SN, "=", sn);
        return mDbStore.findAll(seletor);
    }

    public boolean deleteItem(long sn) {
        try {
            // Exceptions from the store are caught and reported as false. The literal "sn" is the
            // same column name as ACCTRL_SN.
            return mDbStore.deleteAll(SubCtrlDevDataItem.class, WhereBuilder.b("sn", "=", sn));
        } catch (Exception e) {
           e.printStackTrace();
        }
        return false;
    }

    /**
     * 查询子设备数据项
     * @param sn 主设备sn
     * @param subId 子设备ID（查询一个子设备）
     */
    public SubCtrlDevDataItem queryItem(long sn, byte subId) {
        // Serial number and sub ID together pick out a single sub-device's row.
        Selector seletor = Selector.from(SubCtrlDevDataItem.class).expr(SubCtrlDevDataItem.ACCTRL_SN, "=", sn)
                .and(SubCtrlDevDataItem.SUB_ID, "=", subId);
        return (SubCtrlDevDataItem) mDbStore.findFirst(seletor);
    }

    /**
     * 保存或者更新数据
     * @param item item
     */
    public void saveOrUpdate(@NonNull SubCtrlDevDataItem item) {
        mDbStore.saveOrUpdate(item);
    }

    @Table(name = "t_sub_ctrl_data")
    public static class SubCtrlDevDataItem implements Serializable {
        public static final String ACCTRL_SN = "sn";
        public static final String SUB_ID = "sub_id";
        public static final String SHOW_MAIN = "is_show_main";

        @Id
        public int _id = 0;
        @Column(column = ACCTRL_SN)
        public long sn;
        @Column(column = SUB_ID)
        public byte subId;
        @Column(column = SHOW_MAIN)
        public boolean isShowMain;      // 是否显示在主界面实时状态

        @Override
        public String toString() {
            return "LowAlarmItem{" +
                    "_id=" + _id +
                    ", sn=" + sn +
                    ", subId=" + subId +
                    ", isShowMain=" + isShowMain +
                    '}';
        }
    }
}
