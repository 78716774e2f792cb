/*
 * Fetches a device's history records from the native layer one item type at a time, and stores
 * them in a local database and an in-memory set. A force query fills a queue with the supported
 * types, selects the head type and asks natively for its index range. The event hook then receives
 * that range (procTmGMaxInfo) and requests a batch of records after the last stored index. Each
 * data reply (procTmGDataInfo) saves the new items and requests the next batch, and the class
 * moves to the next queued type once the stored index reaches the maximum. mQueryTypes is locked
 * on itself because both callers and the event thread change it, and mCurHandleType is volatile.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxV2Param;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * V2版本时光克的历史记录的UI接口.
 *
 */
public class TmGMcbHisRecdUIV2Impl extends BaseHisRecdTmGCurveUI {
    /**
     * getHookName appends the handle, so instances for different handles register hooks under
     * distinct names.
     */
    private static final String HIS_RECD_TMG_V2_MCB_HOOK_NAME = "history_record_tmg_v2_mcb_hook_";
    /**
     * Number of data replies in a row with no new items after which the cursor is pushed forward
     * by one index.
     */
    private static final int MAX_QUERY_EMPTY_COUNT = 5;
    /**
     * Value 0 also means that no type is being handled; startRealQuery refuses to query while
     * mCurHandleType holds it.
     */
    private static final byte TYPE_QUERY_ALL = 0x00;


    /**
     * Created in the constructor but attached to the event processor only by startForceQuery.
     */
    private TmGMcbV2HisRecdHook mTmGMcbV2HisRecdHook;

    // jni入参出参数据结构
    private ClibTmGHisRecdInfo mTmGHisRecdInfo = new ClibTmGHisRecdInfo();
    /**
     * Max param is the request for an index range; max info and data info are filled from native
     * by the update methods and reused for every reply.
     */
    private ClibTmRMaxV2Param mTmRMaxV2Param = new ClibTmRMaxV2Param();
    private ClibTmGMaxV2Info mTmGMaxV2Info = new ClibTmGMaxV2Info();
    private ClibTmRDataV2Param mTmRDataV2Param = new ClibTmRDataV2Param();
    private ClibTmGDataV2Info mTmGDataV2Info = new ClibTmGDataV2Info();

    /**
     * Holds items already stored, so records that arrive again are not saved twice; lookups rely
     * on the item's equals and hashCode.
     */
    private Set<ClibTmGHisRecdItem> mDataSource = new HashSet<>();

    // 历史记录数据库帮助类
    private HisRecdCurveDBHelper mDBHisHelper = null;
    // 最大保存条数
    private int mMaxSaveCount;
    // 最新记录的索引
    private long mLastIndex = 0;
    /**
     * Keeps the hook registered at most once; startSingleQuery also reads it as "a query session
     * is running".
     */
    private boolean mHasAddHook = false;
    // 当前正在查询的Type
    private volatile byte mCurHandleType = TYPE_QUERY_ALL;

    /**
     * Types still to fetch, whose head becomes the current type; every access synchronizes on this
     * list.
     */
    private final LinkedList<Byte> mQueryTypes = new LinkedList<>();
    // 每次最多召回条数
    private int mMaxQueryCount = 10;
    // 最后查询的索引，主要用于限制收到的数据已经过期不需要的数据
    private long mLastQueryIndex = 0;
    /**
     * Reset when a new type is selected or when a batch yields new items.
     */
    private int mQueryEmptyCount = 0;

    /**
     * Throws if updateDevInfo fails, because mBaseDev must be valid before its serial number opens
     * the database.
     */
    public TmGMcbHisRecdUIV2Impl(int handle) {
        super(handle);
        if (!updateDevInfo()) {
            throw new IllegalArgumentException("The handle is invalid,not find Dev Or HistoryRecordDev.handle = " + handle);
        }

        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());

        // 配置jni的基本信息
        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
        mTmGHisRecdInfo.setHandle(handle);

        mMaxSaveCount = mDBHisHelper.getMaxSaveCount();

        // 对数据源进行初始化
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems();
        // Seeding the set from the database stops records stored in earlier sessions from being
        // saved again.
        if (!SysUtils.Arrays.isEmpty(list)) {
            mDataSource.addAll(list);
        }

        mTmGMcbV2HisRecdHook = new TmGMcbV2HisRecdHook(getHookName(HIS_RECD_TMG_V2_MCB_HOOK_NAME));
    }

    /**
     * Setting the current type to 0 first makes selectQueryType take the queue head instead of
     * removing a finished type.
     */
    private void addAllSupportTypes() {
        synchronized (mQueryTypes) {
            mQueryTypes.clear();
            mQueryTypes.addAll(SysUtils.Arrays.asList(mTmGHisRecdDev.getSupportItemTypes()));
            mCurHandleType = TYPE_QUERY_ALL;
            selectQueryType();
        }
    }

    @Override
    public boolean startForceQuery() {
        // Only the first call, or the first after stopQuery, refills the queue; a repeat call just
        // reissues the max query for the current type.
        if (!mHasAddHook) {
            addAllSupportTypes();
            // 添加事件
            addProcHook(mTmGMcbV2HisRecdHook);
        }
        return startRealQuery();
    }

    /**
     * Returns false while the hook is attached, so it never restarts a session that is running.
     */
    @Override
    public boolean startSingleQuery() {
        if (!mHasAddHook) {
            // 没有添加hook 添加hook并且进行查询
            return startForceQuery();
        }
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int itemType) {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems(itemType);
        return list != null ? list : new ArrayList<ClibTmGHisRecdItem>(1);
    }

    @Override
    public boolean stopQuery() {
        // 去除事件
        removeProcHook(mTmGMcbV2HisRecdHook.name());
        // With the queue empty and the type reset to 0, startRealQuery refuses any further query
        // until the next force query.
        synchronized (mQueryTypes) {
            mCurHandleType = TYPE_QUERY_ALL;
            mQueryTypes.clear();
        }
        return true;
    }

    @Override
    public boolean clearHisItems(int itemType) {
        // Items are read before the delete so the same items can be dropped from the in-memory
        // set; if the delete fails the set is unchanged.
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems(itemType);
        boolean ret = mDBHisHelper.deleteAll(itemType);
        if (ret && list != null) {
            mDataSource.removeAll(list);
        }
        return ret;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems();
        return list != null ? list : new ArrayList<ClibTmGHisRecdItem>(1);
    }

    @Override
    public boolean clearHisItems() {
        boolean ret = mDBHisHelper.deleteAll();
        if (ret) {
            mDataSource.clear();
        }
        return ret;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int itemType) {
        return mDBHisHelper.queryNewestItem(itemType);
    }

    @Override
    public boolean setSaveCount(int count) {
        // Zero or negative counts are rejected; the new limit is persisted and applies when the
        // next range reply is processed.
        if (count > 0) {
            mDBHisHelper.setMaxSaveCount(count);
            mMaxSaveCount = count;
            return true;
        }
        return false;
    }

    @Override
    public boolean setQueryCount(int count) {
        if (count > 0) {
            mMaxQueryCount = count;
            return true;
        }
        return false;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        // Filter types are used only when present and none of them is 0; otherwise the newest item
        // across all types is returned.
        byte[] types = mTmGHisRecdDev.getFilterItemTypes();
        if (!SysUtils.Arrays.isEmpty(types)) {
            List<Byte> typeList = SysUtils.Arrays.asList(types);
            if (!typeList.contains(TYPE_QUERY_ALL)) {
                return mDBHisHelper.queryNewestItem(typeList);
            }
        }
        return mDBHisHelper.queryNewestItem();
    }

    @Override
    public int getUnReadCount() {
        return mDBHisHelper.getUnReadCount();
    }

    @Override
    public boolean clearUnReadCount() {
        // Marks everything read by storing the newest item's timestamp; returns false when the
        // database has no items.
        ClibTmGHisRecdItem item = mDBHisHelper.queryNewestItem();
        if (item != null) {
            mDBHisHelper.setLastTimeStamp(item.mTimeStamp);
            return true;
        }
        return false;
    }

    /*
     * 需要查询的数据的量和起始位置
     */
    private void buildTmRDataV2Param(int reqCount, long index) {
        // Requests reqCount records of the current type only, starting at index, under the
        // device's current reset count.
        mTmRDataV2Param.mDir = 1;
        mTmRDataV2Param.mIndex = index;
        mTmRDataV2Param.mReqCount = reqCount;
        mTmRDataV2Param.mResetCount = mTmGHisRecdDev.getResetNum();
        mTmRDataV2Param.mType = new byte[]{mCurHandleType};
    }

    /**
     * Asks for the index range of the current type, starting from the given index.
     */
    private void buildTmRMaxV2Param(long index) {
        mTmRMaxV2Param.mIndexFrom = index;
        mTmRMaxV2Param.mIndexTo = 0;
        mTmRMaxV2Param.mResetCount = mTmGHisRecdDev.getResetNum();
        mTmRMaxV2Param.mType = new byte[]{mCurHandleType};
    }

    /**
     * When idle, selects the queue head, loads its newest stored global index (0 if none) as
     * mLastIndex and resets the empty count; otherwise removes the finished type, resets to 0 and
     * recurses. Example: queue [3,5] with current 3 removes 3, and the recursion selects 5; an
     * empty queue leaves the type at 0.
     */
    private void selectQueryType() {
        synchronized (mQueryTypes) {
            if (mQueryTypes.isEmpty()) {
                mCurHandleType = 0;
                Log.History.i("There is not query type.");
                return;
            }
            Log.History.d("mCurHandleType = %d", mCurHandleType);
            if (mCurHandleType == TYPE_QUERY_ALL) {
                mCurHandleType = mQueryTypes.get(0);
                ClibTmGHisRecdItem item = mDBHisHelper.queryNewestItem(mCurHandleType);
                mLastIndex = item != null ? item.mGlobalIndex : 0;
                // One below mLastIndex can never equal a later request start, so data replies are
                // ignored until procTmGMaxInfo issues a request.
                mLastQueryIndex = mLastIndex - 1;
                mQueryEmptyCount = 0;
            } else {
                removeHandledType(mCurHandleType);
                mCurHandleType = TYPE_QUERY_ALL;
                selectQueryType();
            }
        }
    }

    private void removeHandledType(byte type) {
        synchronized (mQueryTypes) {
            if (mQueryTypes.isEmpty()) {
                return;
            }
            for (Iterator<Byte> it = mQueryTypes.iterator(); it.hasNext(); ) {
                // Unboxes each Byte for the comparison and removes every copy of the type, because
                // summary events can queue the same type more than once.
                if (it.next() == type) {
                    it.remove();
                }
            }
        }
    }

    /*
     * 开始实际的查询
     */
    private boolean startRealQuery() {
        // Returns false while idle, which ends the query chain once every queued type is done.
        if (mCurHandleType == TYPE_QUERY_ALL) {
            return false;
        }
        // 构造参数，立即查询最大索引信息
        buildTmRMaxV2Param(mLastIndex);
        Log.Tools.i("startRealQuery %s.", mTmRMaxV2Param);
        // True only when the mapped native result is 0; the range reply arrives later as an event
        // that the hook handles.
        return KitRs.clibRsMap(HistoryRecordModule.jniQueryTmGMaxV2(mHandle, JniUtil.toJniClassName(ClibTmRMaxV2Param.class), mTmRMaxV2Param))
                == 0;
    }

    /*
     * 处理查询到的最大的信息
     */
    private void procTmGMaxInfo() {
        // Range replies that do not include the current type are ignored.
        if (mTmGMaxV2Info.containType(mCurHandleType)) {
            // When the stored index already reaches the maximum, the class moves to the next type
            // and queries its range.
            if (mLastIndex >= mTmGMaxV2Info.mIndexMax) {
                selectQueryType();
                startRealQuery();
            } else {
                // 如果最新记录的索引小于查询到的最小索引，修正为当前的最小值
                if (mLastIndex < mTmGMaxV2Info.mIndexMin) {
                    mLastIndex = mTmGMaxV2Info.mIndexMin - 1;
                    Log.History.e("Modify lastIndex to min index : %d.", mLastIndex);
                }
                // 如果当前需要召回的数据大于可以保存的最大值，修正为可以保存的最小值
                if (mTmGMaxV2Info.mIndexMax - mLastIndex > mMaxSaveCount) {
                    mLastIndex = mTmGMaxV2Info.mIndexMax - mMaxSaveCount - 1;
                    Log.History.e("Modify lastIndex to min save index : %d.", mLastIndex);
                }
                // The count is at most mMaxQueryCount and above zero here, so the int cast keeps
                // its value.
                long queryCount = (mTmGMaxV2Info.mIndexMax - mLastIndex) > mMaxQueryCount
                        ? mMaxQueryCount
                        : (mTmGMaxV2Info.mIndexMax - mLastIndex);
                buildTmRDataV2Param((int) queryCount, mLastIndex + 1);
                Log.History.i("procTmGMaxInfo %s.", mTmRDataV2Param);
                HistoryRecordModule.jniQueryTmGDataV2(mHandle, JniUtil.toJniClassName(ClibTmRDataV2Param.class), mTmRDataV2Param);
                // Stores the start index of the batch; data replies whose index differs are
                // dropped.
                mLastQueryIndex = mLastIndex + 1;
            }

        }
    }

    /**
     * 处理召回的数据.
     */
    private void procTmGDataInfo() {
        // Drops stale replies, for example ones left from a type that was handled earlier.
        if (mTmGDataV2Info.mIndex != mLastQueryIndex) {
            return;
        }
        if (mTmGDataV2Info.containType(mCurHandleType) && !SysUtils.Arrays.isEmpty(mTmGDataV2Info.mItems)) {
            List<ClibTmGHisRecdItem> items = new ArrayList<>();
            for (ClibTmGHisRecdItem item : mTmGDataV2Info.mItems) {
                // 如果召回的数据源还未包含，添加到需要保存的item中
                if (!mDataSource.contains(item)) {
                    items.add(item);
                }
            }
            if (!SysUtils.Arrays.isEmpty(items)) {
                // 将待保存的数据全部保存到数据库
                if (mDBHisHelper.saveAllItems(items)) {
                    mDataSource.addAll(items);
                }
                // The cursor moves to the newest stored global index rather than to the end of the
                // batch; procTmGMaxInfo then reuses the last range reply to request the next batch
                // directly.
                ClibTmGHisRecdItem item = mDBHisHelper.queryNewestItem(mCurHandleType);
                if (item != null) {
                    mLastIndex = item.mGlobalIndex;
                    mLastQueryIndex = mLastIndex - 1;
                }
                mQueryEmptyCount = 0;
            } else {
                // The batch contained only items that were already stored.
                mQueryEmptyCount++;
            }

            // The empty count is not reset here, so each further empty batch steps the cursor
            // forward once more before the range is queried again.
            if (mQueryEmptyCount >= MAX_QUERY_EMPTY_COUNT) {
                mLastIndex++;
                startRealQuery();
                Log.History.e("query the type[%d] over max count, lastIndex[%d]: %s",
                        mCurHandleType, mLastIndex, mQueryTypes);
            } else {
                procTmGMaxInfo();
            }
        }
    }

    /**
     * 更新历史记录摘要信息V2
     */
    private boolean updateSummaryV2Info() {
        // Fills mTmGHisRecdInfo, including its curve items, from native; succeeds when the call
        // returns 0.
        return HistoryRecordModule.jniUpdateHisRecdCurve(mHandle, mTmGHisRecdInfo) == 0;
    }

    /**
     * 更新查询到的数据
     */
    private boolean updateTmGDataV2Info() {
        // Clearing the items first prevents the previous batch from being processed again if the
        // native update leaves them unset.
        mTmGDataV2Info.mItems = null;
        int ret = KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmGDataV2Info(mHandle, JniUtil.toJniClassName(ClibTmGDataV2Info.class), mTmGDataV2Info));
        Log.History.i("updateTmGDataV2Info %s.", mTmGDataV2Info);
        return ret == 0;
    }

    /**
     * 更新服务器最大信息
     */
    private boolean updateTmGMaxV2Info() {
        int ret = KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmGMaxV2Info(mHandle, JniUtil.toJniClassName(ClibTmGMaxV2Info.class), mTmGMaxV2Info));
        Log.History.i("updateTmGMaxV2Info %s.", mTmGMaxV2Info);
        return ret == 0;
    }

    private String getHookName(String name) {
        return name + mHandle;
    }

    private boolean addProcHook(@NonNull ClibEventHook hook) {
        if (!mHasAddHook) {
            // The hook attaches to the named processor. If that processor is missing, nothing is
            // registered and the flag stays false; any hook with the same name is removed before
            // the add.
            BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            if (proc != null) {
                proc.removeEventHook(hook.name());
                proc.addEventHook(hook);
                mHasAddHook = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless the hook was added, so stopQuery can be called repeatedly.
     */
    private boolean removeProcHook(@NonNull String name) {
        if (mHasAddHook) {
            BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            if (proc != null) {
                proc.removeEventHook(name);
                mHasAddHook = false;
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on the event processor's thread and reads and writes the outer class state directly.
     */
    private class TmGMcbV2HisRecdHook extends ClibEventHook {

        private TmGMcbV2HisRecdHook(String name) {
            super(name);
            // Registers interest for this handle; the switch below handles events 2407, 2409 and
            // 1294 and reports all others as unhandled.
            registerCareEvent(mHandle, 1294,
                    1295);
            registerCareEvent(mHandle, 2407
                    , 2411);
        }

        @Override
        public boolean procEvent(int eventId, int handle, int hint) {
            boolean handled = true;
            switch (eventId) {
                // 服务器最大索引信息
                case 2407:
                    // Every branch refreshes the device info and checks that the device cares
                    // about this handle before it pulls native data.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)
                            && updateTmGMaxV2Info()) {
                        procTmGMaxInfo();
                    } else {
                        handled = false;
                    }
                    break;
                // 召回的数据
                case 2409:
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)
                            && updateTmGDataV2Info()) {
                        procTmGDataInfo();
                    } else {
                        handled = false;
                    }
                    break;
                // 历史记录摘要信息更新
                case 1294:
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)) {
                        if (!updateSummaryV2Info()) {
                            // A failed summary update breaks out with handled still true.
                            break;
                        }
                        ClibHisRecdCurveItem[] items = mTmGHisRecdInfo.mCurveItems;
                        // hint indexes the curve items; index 0, indexes out of range, and null,
                        // invalid or non-server items are skipped.
                        if (SysUtils.Arrays.isEmpty(items) || hint <= 0 || hint >= items.length
                                || items[hint] == null || !items[hint].isValid()
                                || !items[hint].isQueryFromServer()) {
                            break;
                        }
                        ClibHisRecdCurveItem item = items[hint];
                        ClibTmGHisRecdItem localItem = mDBHisHelper.queryNewestItem(item.mType);
                        // A query is triggered only when a local item exists and lags behind; a
                        // type with nothing stored locally is not queued here.
                        if (localItem != null && localItem.mGlobalIndex < item.mCurrentIndex) {
                            // 需要查询当前最新的数据
                            synchronized (mQueryTypes) {
                                // The type is appended to the queue and selected at once only when
                                // the class is idle; otherwise it waits until the types ahead of
                                // it are done.
                                mQueryTypes.add((byte)item.mType);
                                if (mCurHandleType == TYPE_QUERY_ALL) {
                                    selectQueryType();
                                }
                            }
                            startRealQuery();
                        }
                    } else {
                        handled = false;
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

    }
}
