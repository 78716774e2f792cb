/*
 * Stores and trims one device's history records of a caller-chosen item type, together with a
 * per-device summary row that holds the last-read and last-seen indexes. The constructor checks
 * its arguments and takes the shared database interface from LocalDBManager. It then loads the
 * summary row for the serial number, or builds an unsaved one. The index setters change that
 * cached summary and write it straight back through saveHisRecdExtra. queryAllHisItems first trims
 * rows that are over the count limit or past the configured age, then returns valid rows highest
 * index first; queryNewestHisItem reads without trimming.
 */
package com.galmevo.history.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.tools.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 通用设备历史记录数据库辅助类.
 */
public final class CommDevDBHisHelper <T extends BaseHisRecdItem> {
    // 默认保存数量
    private static final int DEF_MAX_SAVE_COUNT = 200;

    // 最大保存数量(超过此数量将会删除最老的纪录)
    private int mMaxSaveCount = DEF_MAX_SAVE_COUNT;
    // 数据库操作辅助类
    private IDBStore mDbStoreHelper = null;
    // 设备历史纪录item对象
    private Class<T> mHisItemClazz = null;
    // 保存历史纪录的设备的sn
    private long mDevSn = 0;
    // 设备历史纪录额外信息
    private CommHisRecdExtra mHisRecdExtra = null;

    /**
     * 构造函数.
     * @param context {@link Context} 上下文
     * @param itemClass 需要保存的历史记录数据类型
     * @param sn 设备的sn
     * @throws IllegalArgumentException 当构造失败时抛出此异常
     */
    public CommDevDBHisHelper(@NonNull Context context, @NonNull Class<T> itemClass, long sn)
            throws IllegalArgumentException {
        // Any failure inside, whether the argument check or a database error while loading the
        // summary, is logged and rethrown as IllegalArgumentException with the cause's message
        // appended, so callers only ever see that one type from construction.
        try {
            // 参数有效性校验
            if (context == null || itemClass == null || sn <= 0) {
                // A zero or negative serial number is rejected along with null arguments.
                throw new IllegalArgumentException("some argument is invalid.please check!");
            }

            mHisItemClazz = itemClass;
            mDevSn = sn;
            mDbStoreHelper = LocalDBManager.getManager().getDbInterface();
            // 加载汇总信息
            mHisRecdExtra = takeHisRecdExtra();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The DataBase create Fail,See Log Details! msg = " + e.getMessage());
        }
    }

    /**
     * 向历史记录数据表添加字段
     *
     * @param column 数据表字段
     * @param newObj 新值
     * @return 是否成功
     */
    public boolean addTableColume(final String column, Object newObj) {
        // Forwards to the store with the item class, so the column is added to the table mapped
        // from that class. Rows of every serial number share that table, since all queries here
        // separate devices by c_sn.
        return mDbStoreHelper.addColumn(mHisItemClazz, column, newObj);
    }

    /**
     * 获取历史纪录额外信息.
     * @return 返回额外信息.
     */
    private CommHisRecdExtra takeHisRecdExtra() {
        // Looks up this device's summary row by c_sn. If there is none, an unsaved object carrying
        // only the serial number is returned. It is first written when an index setter or
        // saveHisRecdExtra runs.
        Selector selector = Selector.from(CommHisRecdExtra.class).expr("c_sn", "=", mDevSn);
        CommHisRecdExtra extra = mDbStoreHelper.findFirst(selector);
        if (extra == null) {
            // 数据不存在就new一个对象，让调用者来判断是否有效
            extra = new CommHisRecdExtra();
            extra.mSn = mDevSn;
        }
        return extra;
    }

    /**
     * 获取上一次读取的index值.
     * @return 返回上一次读取的index值.
     */
    public int getLastReadIndex() {
        if (mHisRecdExtra != null) {
            return mHisRecdExtra.mLastReadIndex;
        }
        return 0;
    }

    /**
     * 设置上一次读取的index值.
     * @param lastReadindex 当前读取的index值.
     */
    public void setLastReadIndex(int lastReadindex) {
        if (mHisRecdExtra != null) {
            // Updates the cached summary and persists it at once, so a later helper for the same
            // device loads the new value. A failed save is not reported to the caller.
            mHisRecdExtra.mLastReadIndex = lastReadindex;
            saveHisRecdExtra();
        }
    }

    /**
     * 保存历史记录.
     * @param recdItems 需要保存的多条历史纪录数组.
     * @return true <code>true</code> 保存成功.
     */
    public boolean saveHisRecdItems(List<T> recdItems) {
        // Inserts new rows and updates existing ones in one call. No trimming happens here, so the
        // table can hold more than mMaxSaveCount rows until queryAllHisItems runs.
        return mDbStoreHelper.saveOrUpdateAll(recdItems);
    }

    /**
     * 保存历史记录.
     * @param recdItems 需要保存的多条历史纪录数组.
     * @return true <code>true</code> 保存成功.
     */
    public boolean saveHisRecdItems(T... recdItems) {
        // A null or empty varargs array returns false without touching the database.
        if (recdItems == null || recdItems.length == 0) {
            return false;
        }
        return saveHisRecdItems(Arrays.asList(recdItems));
    }

    /**
     * 保存历史记录的额外信息.(上一次读取的index值和当前最新而的index值)
     * @return 返回保存成功还是失败.
     */
    public boolean saveHisRecdExtra() {
        if (mHisRecdExtra != null) {
            return mDbStoreHelper.saveOrUpdate(mHisRecdExtra);
        }
        return false;
    }

    /**
     * 获取全部的历史记录.
     * @return 返回获取到的全部的历史记录列表.
     */
    public List<T> queryAllHisItems() {
        // Trimming runs before the read, so the returned list already reflects the count and age
        // limits.
        checkHisItemOverLongAndDelete();

        Selector selector = getCommHisItemSelector();
        Log.History.i("take all history. sql = %s.", selector.toString());
        return mDbStoreHelper.findAll(selector);
    }

    /**
     * 设置最大保存数量.
     * @param count 需要设置的最大保存数量
     */
    public void setMaxSaveCount(int count) {
        // Zero or negative counts are ignored and the previous limit stays.
        if (count > 0) {
            mMaxSaveCount = count;
        }
    }

    /**
     * 获取最大保存数量.
     * @return 返回最大保存数量.
     */
    public int getMaxSaveCount() {
        return mMaxSaveCount;
    }

    /**
     * 从数据库获取最新一条历史记录.
     * @return 返回获取到的最新一条历史记录.
     */
    public T queryNewestHisItem() {
        Selector selector = getCommHisItemSelector();
        Log.History.i("take newest history. sql = %s.", selector.toString());
        // Uses the same filter and order as queryAllHisItems, so the first match is the valid row
        // with the highest c_index.
        return mDbStoreHelper.findFirst(selector);
    }

    /**
     * 获取上一次最新的纪录的index值
     * @return 返回上一次最新的纪录的index值.
     */
    public int getLastIndex() {
        if (mHisRecdExtra != null) {
            return mHisRecdExtra.mLastIndex;
        }
        return 0;
    }

    /**
     * 保存当前最新的index值.
     * @param newIndex 当前最新的index值.
     */
    public void setLastIndex(int newIndex) {
        if (mHisRecdExtra != null) {
            mHisRecdExtra.mLastIndex = newIndex;
            saveHisRecdExtra();
        }
    }
    /**
     * 删除该设备的所有历史记录
     * @return 返回删除是否成功.
     */
    public boolean deleteAll() {
        // 首先删除历史概要
        mDbStoreHelper.deleteAll(CommHisRecdExtra.class, WhereBuilder.b("c_sn", "=", mDevSn));
        // 删除所有历史记录
        return mDbStoreHelper.deleteAll(mHisItemClazz, WhereBuilder.b("c_sn", "=", mDevSn));
    }

    /**
     * 生成该数据表的公用查询条件.
     * @return 返回生成的Selector.
     */
    private Selector getCommHisItemSelector() {
        // Selects valid rows of this device, highest c_index first. The trimming count and deletes
        // carry no c_valid filter, so invalid rows count toward the limit and are removed the same
        // way.
        return Selector.from(mHisItemClazz)
                .expr("c_sn", "=", mDevSn)
                .and("c_valid", "=", Boolean.TRUE)
                .orderBy("c_index", true);
    }

    /**
     * 检测纪录的总数或时间，是否超过了限制值
     * 如果超过了，那么将删除最老的记录.
     */
    private void checkHisItemOverLongAndDelete() {
        long totalCount = mDbStoreHelper.count(Selector.from(mHisItemClazz).expr("c_sn", "=", mDevSn));
        Log.History.i("The table has %d items now.maxSaveCount : %d.", totalCount, mMaxSaveCount);
        // 计算总个数是否超过了规定的保存数
        if (totalCount > mMaxSaveCount) {
            // Rows are sorted newest first, so the offset lands just past the limit. With 250 rows
            // indexed 1..250 and a limit of 200, it lands on index 50, and rows at or below 50 are
            // deleted.
            BaseHisRecdItem deletedItem = mDbStoreHelper.findFirst(Selector.from(mHisItemClazz)
                    .expr("c_sn", "=", mDevSn)
                    .orderBy("c_index", true)
                    .offset(mMaxSaveCount));
            // All rows of this device with c_index at or below the found row's index go in a
            // single delete. When indexes are unique, this leaves the newest mMaxSaveCount rows.
            mDbStoreHelper.deleteAll(mHisItemClazz, WhereBuilder.b("c_sn", "=", mDevSn)
                    .and("c_index", "<=", deletedItem.mIndex));
            Log.History.w("delete over count items.The index of [%d] is %d.", mDevSn, deletedItem.mIndex);
        }

        // The age pass runs on every call, whether or not the count pass did.
        int lastTime = getLastTimeStamp();
        mDbStoreHelper.deleteAll(mHisItemClazz, WhereBuilder.b("c_sn", "=", mDevSn)
                .and("c_time", "<", lastTime));
        Log.History.w("delete over time items.The last time of [%d] is %d.", mDevSn, lastTime);
    }

    /**
     * 获取最大保存的时间戳， 比此时间戳早的记录将不会被保存.
     * @return 返回一个最大保存时间戳.
     */
    private int getLastTimeStamp() {
        // Takes the current time in epoch seconds and subtracts the configured term in days. With
        // a term of 30, the cutoff is now minus 2,592,000 seconds, and rows whose c_time is below
        // it are deleted.
        return (int) (System.currentTimeMillis() / 1000 - ShareData.sAppConfigHelper.getHistoryRecordTerm() * 24 * 3600);
    }
}
