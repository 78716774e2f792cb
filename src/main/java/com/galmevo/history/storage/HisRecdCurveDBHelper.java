/*
 * Stores and trims one device's time-stamped history items in the table mapped from
 * ClibTmGHisRecdItem, keyed by c_sn. The constructor takes the shared database interface and loads
 * or creates the CommHisRecdExtra summary row. Here the row's mLastReadIndex field holds the
 * last-read timestamp that drives the unread count. saveAllItems trims by count and age before
 * writing. The query methods read items newest first, either unfiltered, by one type or by a list
 * of types. The plain deleteAll removes the items together with the summary row, while the
 * per-type deleteAll keeps the summary.
 */
package com.galmevo.history.storage;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 历史曲线数据库辅助类.
 */
public final class HisRecdCurveDBHelper {
    private static final int DEF_MAX_SAVE_COUNT = 200;

    // 数据库操作辅助类
    private IDBStore mDbStoreHelper = null;
    // 保存历史纪录的设备的sn
    private long mDevSn = 0;
    // 最大保存数量(超过此数量将会删除最老的纪录)
    private int mMaxSaveCount = DEF_MAX_SAVE_COUNT;
    // 设备历史纪录额外信息
    private CommHisRecdExtra mHisRecdExtra = null;

    public HisRecdCurveDBHelper(long uuid) throws IllegalArgumentException {
        // The serial number is not range-checked here. Any failure while loading the summary
        // becomes IllegalArgumentException, without the cause's message.
        try {
            mDevSn = uuid;
            mDbStoreHelper = LocalDBManager.getManager().getDbInterface();
            mHisRecdExtra = takeHisRecdExtra();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The DataBase create Fail,See Log Details!");
        }
    }

    /**
     * 获取设备历史记录信息
     * @return 返回CommHisRecdExtra对象
     */
    private CommHisRecdExtra takeHisRecdExtra() {
        // Finds this device's summary row. When it is absent, an unsaved object holding only the
        // serial number is returned, and setLastTimeStamp first writes it.
        Selector selector = Selector.from(CommHisRecdExtra.class).expr("c_sn", "=", mDevSn);
        CommHisRecdExtra extra = mDbStoreHelper.findFirst(selector);
        if (extra == null) {
            // 数据不存在就new一个对象，让调用者来判断是否有效
            extra = new CommHisRecdExtra();
            extra.mSn = mDevSn;
        }
        return extra;
    }

    private boolean saveHisRecdExtra() {
        if (mHisRecdExtra != null) {
            return mDbStoreHelper.saveOrUpdate(mHisRecdExtra);
        }
        return false;
    }

    /**
     * 设置最大保存数量.
     *
     * @param count
     *            需要设置的最大保存数量
     */
    public void setMaxSaveCount(int count) {
        if (count > 0) {
            mMaxSaveCount = count;
        }
    }

    /**
     * 获取最大保存数量.
     *
     * @return 返回最大保存数量.
     */
    public int getMaxSaveCount() {
        return mMaxSaveCount;
    }

    /**
     * Reads the last-read timestamp from mLastReadIndex, the same summary field the generic helper
     * uses for its last-read index.
     */
    private int getLastTimeStamp() {
        if (mHisRecdExtra != null) {
            return mHisRecdExtra.mLastReadIndex;
        }
        return 0;
    }

    public void setLastTimeStamp(int timeStamp) {
        if (mHisRecdExtra != null) {
            // Persists at once, so a later helper for the same device counts unread items against
            // the new mark.
            mHisRecdExtra.mLastReadIndex = timeStamp;
            saveHisRecdExtra();
        }
    }

    public int getUnReadCount() {
        // Counts items of every type that are strictly newer than the stored mark. With a mark of
        // 1000, an item at time 1000 counts as read and one at 1001 as unread.
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_time", ">", getLastTimeStamp());
        return (int) mDbStoreHelper.count(selector);
    }

    public boolean saveAllItems(List<ClibTmGHisRecdItem> items) {
        try {
            // A null or empty list returns false without trimming. Exceptions from trimming or
            // saving are logged and also return false.
            if (!SysUtils.Arrays.isEmpty(items)) {
                // Trimmed before saving, so the items just saved stay for callers that read their
                // newest index back to go on fetching.
                checkHisItemOverLongAndDelete();
                return mDbStoreHelper.saveOrUpdateAll(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取全部的历史记录.
     *
     * @return 返回获取到的全部的历史记录列表.
     */
    public List<ClibTmGHisRecdItem> queryAllItems() {
        // Orders by time, then by global index, both highest first, so items with equal c_time are
        // ranked by c_global_index.
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .orderBy("c_time", true)
                .orderBy("c_global_index", true);
        Log.History.v("take all history. sql = %s.", selector.toString());
        return mDbStoreHelper.findAll(selector);
    }

    public List<ClibTmGHisRecdItem> queryAllItems(int kind) {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_type", "=", kind)
                .orderBy("c_time", true)
                .orderBy("c_global_index", true);
        Log.History.v("take all history by type. sql = %s.", selector.toString());
        return mDbStoreHelper.findAll(selector);
    }

    /**
     * Matches c_type against the list with IN. Ties in time are ranked by c_index here, while the
     * single-type variants use c_global_index.
     */
    public ClibTmGHisRecdItem queryNewestItem(List<Byte> kinds) {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_type", "IN", kinds)
                .orderBy("c_time", true)
                .orderBy("c_index", true);
        Log.History.v("take newest history. sql = %s.", selector.toString());
        return mDbStoreHelper.findFirst(selector);
    }

    public ClibTmGHisRecdItem queryNewestItem() {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .orderBy("c_time", true)
                .orderBy("c_index", true);
        Log.History.v("take newest history. sql = %s.", selector.toString());
        return mDbStoreHelper.findFirst(selector);
    }

    public ClibTmGHisRecdItem queryNewestItem(int kind) {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_type", "=", kind)
                .orderBy("c_time", true)
                .orderBy("c_global_index", true);
        Log.History.v("take newest history. sql = %s.", selector.toString());
        return mDbStoreHelper.findFirst(selector);
    }

    /**
     * 删除该设备的所有历史记录
     *
     * @return 返回删除是否成功.
     */
    public boolean deleteAll() {
        Log.History.e("delete all history items ..................................................");
        deleteSummary();
        // The summary row goes first, which also drops this device's unread mark. The returned
        // result reflects only the item delete.
        return mDbStoreHelper.deleteAll(ClibTmGHisRecdItem.class, WhereBuilder.b("c_sn", "=", mDevSn));
    }

    public boolean deleteAll(int kind) {
        Log.History.e("delete type[%d] history items ..................................................", kind);
        WhereBuilder where = WhereBuilder.b("c_sn", "=", mDevSn)
                .and("c_type", "=", kind);
        // Only items of the given type are removed; the summary row and its timestamp mark stay.
        return mDbStoreHelper.deleteAll(ClibTmGHisRecdItem.class, where);
    }

    private boolean deleteSummary() {
        return mDbStoreHelper.deleteAll(CommHisRecdExtra.class, WhereBuilder.b("c_sn", "=", mDevSn));
    }

    /**
     * 检测纪录的总数或时间，是否超过了限制值 如果超过了，那么将删除最老的记录.
     */
    private void checkHisItemOverLongAndDelete() {
        long totalCount = mDbStoreHelper.count(Selector.from(ClibTmGHisRecdItem.class).expr("c_sn", "=", mDevSn));
        Log.History.i("The table has %d items now.maxSaveCount : %d.", totalCount, mMaxSaveCount);
        // When the device has no rows, nothing is deleted.
        if (totalCount > 0) {
            // Starts at 0, so when the count limit is not exceeded only the age cutoff below
            // decides.
            int deleteTime = 0;
            // 计算总个数是否超过了规定的保存数
            if (totalCount > mMaxSaveCount) {
                // Sorted newest first, the row at offset mMaxSaveCount - 1 is the last one within the
                // limit. With a limit of 200 and 250 rows, this is the 200th newest, and its time
                // becomes the cutoff.
                ClibTmGHisRecdItem deletedItem = mDbStoreHelper.findFirst(Selector.from(ClibTmGHisRecdItem.class)
                        .expr("c_sn", "=", mDevSn)
                        .orderBy("c_time", true).offset(mMaxSaveCount - 1));
                if (deletedItem != null) {
                    deleteTime = deletedItem.mTimeStamp;
                }
            }
            // 获取最大时间戳作为比较条件
            int maxTimeStamp = getTimeStamp();
            // The later of the two cutoffs wins. For example, if the 200th newest item is at 5000
            // and the age cutoff is 4000, the cutoff becomes 5000. Rows older than 5000 go, but
            // rows sharing time 5000 stay, so the count can end above the limit.
            if (maxTimeStamp > deleteTime) {
                deleteTime = maxTimeStamp;
            }
            mDbStoreHelper.deleteAll(ClibTmGHisRecdItem.class, WhereBuilder.b("c_sn", "=", mDevSn)
                    .and("c_time", "<", deleteTime));
            Log.History.w("delete over count items.The timestamp of [%d] is %d.", mDevSn, deleteTime);
        }
    }

    /**
     * 获取最大保存的时间戳， 比此时间戳早的记录将不会被保存.
     *
     * @return 返回一个最大保存时间戳.
     */
    private int getTimeStamp() {
        // Takes epoch seconds now and subtracts the configured term in days; a term of 7 subtracts
        // 604,800 seconds.
        return (int) (System.currentTimeMillis() / 1000
                - ShareData.sAppConfigHelper.getHistoryRecordTerm() * 24 * 3600);
    }
}
