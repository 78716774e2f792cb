/*
 * Fetches device history by timestamp. startForceQuery asks the device for history from the newest
 * stored timestamp, and each reply event runs procTimestampHisRecd. That method keeps only records
 * newer than, or tied with, the newest one held, prepends them to mHistoryList and saves them to
 * the database, all under the mHisRecdInfo lock. mHistoryList is the in-memory copy of the stored
 * records, kept newest first. Unread counting is not kept.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdInfo;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新插座历史记录，基于时间戳查询
 */
public class TimestampHisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {

    private static final String HIS_RECD_TIMESTAMP_HOOK_NAME = "history_record_timestamp_hook_";

    private TimestampHisRecdHook mTimestampHisRecdHook; // 时间戳查询监听回调
    /**
     * Newest record first. Element 0 supplies the baseline timestamp and index for incoming
     * batches, so loaded and prepended records must keep that order.
     */
    private List<ClibMcbHisRecdItem> mHistoryList = new ArrayList<>(); // 历史列表

    public TimestampHisRecdUIImpl(int handle, HisRecdDataType dataType) {
        super(handle);

        // 初始化混杂历史要素
        mHisRecdInfo = new ClibMcbHisRecdInfo();
        mHisRecdInfo.setHandle(handle);
        mHisRecdInfo.setDataType(dataType);
        // 初始化本地历史列表
        List<ClibMcbHisRecdItem> tempHistoryList = mCommDevDBHisHelper.queryAllHisItems();
        if (tempHistoryList != null && tempHistoryList.size() > 0) {
            mHistoryList.addAll(tempHistoryList);
        }

        mTimestampHisRecdHook = new TimestampHisRecdHook(getHookName(HIS_RECD_TIMESTAMP_HOOK_NAME));
    }

    @Override
    public boolean startSingleQuery() {
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    @Override
    public List<ClibMcbHisRecdItem> getAllHisItems() {
        // Returns a copy of the list, so callers cannot reorder or change the list this class
        // prepends to; the records themselves are shared.
        List<ClibMcbHisRecdItem> historyList = new ArrayList<>(mHistoryList.size());
        historyList.addAll(mHistoryList);
        return historyList;
    }

    @Override
    public boolean clearHisItems() {
        mHistoryList.clear();
        return super.clearHisItems();
    }

    @Override
    public boolean startForceQuery() {
        // 获取最新的历史
        BaseHisRecdItem newestHisItem = mCommDevDBHisHelper.queryNewestHisItem();
        // With no stored record the query starts from timestamp 0; the count argument is 0 for
        // this query type.
        int timeStamp = 0;
        if (newestHisItem != null) {
            timeStamp = newestHisItem.mTimeStamp;
        }

        // 每次都需要重新添加监听
        addProcHook(mTimestampHisRecdHook);
        int ret = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, timeStamp, 0, HisReqQueryType.TIMESTAMP.ordinal()));
        Log.History.e("prepare to query history,timestamp : %d.result : %d.", timeStamp, ret);

        // True only when the native result maps to 0; the hook stays added even when the send
        // fails.
        return ret == 0;
    }


    @Override
    public boolean stopQuery() {
        removeProcHook(mTimestampHisRecdHook.name());
        return super.stopQuery();
    }

    /**
     * 处理设备端上报的历史记录
     */
    private void procTimestampHisRecd() {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                Log.History.i("proc timestamp history item." + mHisRecdInfo);
                ClibMcbHisRecdItem[] hisItems = mHisRecdInfo.takeDevHisItems();

                if (hisItems == null || hisItems.length <= 0) {
                    // 无新增历史记录
                    return ;
                }

                ClibMcbHisRecdItem topItem = null;  // 前一条历史
                int timeStamp = 0;      // 历史记录最新时间戳
                int index = 0;          // 历史记录最大下标
                if (mHistoryList != null && !mHistoryList.isEmpty()) {
                    topItem = mHistoryList.get(0);
                    timeStamp = topItem.mTimeStamp;
                    index = topItem.mIndex;
                }

                List<ClibMcbHisRecdItem> newHistory = new ArrayList<>(hisItems.length);
                for (ClibMcbHisRecdItem hisItem : hisItems) {

                    // Example: the head record has timestamp 100 and index 5, and a batch arrives
                    // with timestamps 100, 120, 90, 130 in that order. The tied 100 becomes index
                    // 6 unless it equals the head, 120 becomes 7 and raises the baseline, 90 is
                    // dropped as older, and 130 becomes 8.
                    if (!hisItem.mValid || hisItem.mTimeStamp <= 0) {
                        // 忽略非法
                        continue;
                    } else if (hisItem.mTimeStamp > timeStamp) {
                        // 时间戳比之前的记录更新，添加新记录
                        hisItem.mIndex = ++index;
                        newHistory.add(hisItem);
                        timeStamp = hisItem.mTimeStamp;
                    } else if (hisItem.mTimeStamp == timeStamp) {
                        // Ties are compared only with the original head record, not with records
                        // added earlier in this batch.
                        if (!hisItem.equals(topItem)) {
                            // 时间戳和上一条相同，但却不是相同的记录，添加新记录
                            hisItem.mIndex = ++index;
                            newHistory.add(hisItem);
                        }
                    }
                }

                if (!newHistory.isEmpty()) {
                    // Accepted items run oldest to newest, so reversing them keeps the list newest
                    // first when they are inserted at the front.
                    Collections.reverse(newHistory);
                    // 更新记录
                    mHistoryList.addAll(0, newHistory);
                    // The in-memory list is updated whether or not the database save succeeds.
                    mCommDevDBHisHelper.saveHisRecdItems(newHistory);
                    Log.History.w("add new item to local databases,size = %d.", newHistory.size());
                }
            }
        }
    }

    /**
     * 获取未读的历史记录
     * @return 当前一直返回0
     */
    @Override
    public int getUnReadCount() {
        return 0;
    }

    @Override
    public boolean clearUnReadCount() {
        return false;
    }

    /**
     * 时间戳历史记录监听
     */
    private class TimestampHisRecdHook extends ClibEventHook {

        private TimestampHisRecdHook(String name) {
            super(name);
            registerCareEvent(mHandle, 4, 5);
        }

        @Override
        public boolean procEvent(int eventId, int srcHandle, int buffLen) {
            // Only event 4 is processed, and only with fresh device and history info and a source
            // handle this device cares about; event 5 and every other case return false.
            if (eventId == 4 && updateDevInfo()
                    && mBaseDev != null && mBaseDev.isCareHandle(srcHandle) && updateHisInfo()) {
                procTimestampHisRecd();
                return true;
            }
            return false;
        }
    }
}
