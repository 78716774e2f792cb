/*
 * Polls a device for history records by index, a few at a time, saves them to the local database,
 * and keeps the stored records in a set used to skip indexes already held. startForceQuery
 * installs the event hook and sends the first request. Each reply event runs procCommRFHisRecd,
 * which numbers and saves the batch and then calls startRealQuery for the next one, so fetching
 * continues reply by reply until checkNextQueryIndex returns -1. Each sent request also schedules
 * a delayed task that calls startRealQuery again through doDelayTask. The request and reply paths
 * both lock mHisRecdInfo.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdInfo;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 新插座历史记录，基于轮询查询，因此本质上属于通用历史记录，只是记录内容为中控的历史曲线内容
 */
public class NewMcbHisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {
    /**
     * Records already held locally: loaded from the database at construction, grown after each
     * successful save and emptied by clearHisItems.
     */
    private Set<ClibMcbHisRecdItem> mDataSource = new HashSet<>();

    private static final String HIS_RECD_COMM_RF_HOOK_NAME = "history_record_new_rf_hook_";
    private static final int DEF_QUERY_COUNT = 3; // 默认单次查询个数

    private CommMcbHisRecdHook mMcbHisRecdHook; // 轮询查询监听回调

    NewMcbHisRecdUIImpl(int handle) {
        super(handle);

        // 初始化混杂历史要素，并默认设置每次查询的个数
        mHisRecdInfo = new ClibMcbHisRecdInfo();
        mHisRecdInfo.setHandle(handle);
        mHisRecdInfo.setDataType(HisRecdDataType.MCB_COMM);
        // 默认每次查询个数为3
        setQueryCount(DEF_QUERY_COUNT);

        mCommDevDBHisHelper.addTableColume("c_curve", new byte[0]);

        mDataSource.addAll(getAllHisItems());

        mMcbHisRecdHook = new CommMcbHisRecdHook(getHookName(HIS_RECD_COMM_RF_HOOK_NAME));
    }

    @Override
    protected void doDelayTask() {
        super.doDelayTask();
        // Re-sends the query, forcing it past the duplicate check whenever mHasDelayTask is set.
        startRealQuery(mHasDelayTask);
    }

    /**
     * 检测下一次请求查询的起始下标
     */
    private int checkNextQueryIndex() {
        int mbcRecdIndex = mHisRecdInfo.getCurrentIndex();
        int lastIndex = mCommDevDBHisHelper.getLastIndex();
        int recdMaxCount = mHisRecdInfo.getMaxCount();
        // Returns -1 when the device reports no capacity, or when the stored last index has
        // already reached the device's current index.
        if (recdMaxCount <= 0 || lastIndex >= mbcRecdIndex) {
            // 如果已经取完历史, 则直接返回
            return -1;
        }
        int queryIndex = -1;
        // 可以查询的最小下标
        int minIndex = mbcRecdIndex - mHisRecdInfo.getMaxCount();
        // 真正需要查询的最小下标
        int realLastIndex = Math.max(Math.max(lastIndex, mbcRecdIndex - mCommDevDBHisHelper.getMaxSaveCount()),
                minIndex);
        if (SysUtils.Arrays.isEmpty(mDataSource)) {
            // Example with current index 100, stored last index 90 as the bound and mMaxQueryCount
            // 3: queryIndex is max(97, 90) = 97, so the request covers 98 to 100.
            queryIndex = Math.max(mbcRecdIndex - mMaxQueryCount, realLastIndex);
        } else {
            List<ClibMcbHisRecdItem> tempList = new LinkedList<>(mDataSource);
            Collections.sort(tempList, new Comparator<ClibMcbHisRecdItem>() {
                @Override
                public int compare(ClibMcbHisRecdItem o1, ClibMcbHisRecdItem o2) {
                    return o2.mIndex - o1.mIndex;
                }
            });

            // 从最后一个历史到第一个历史，找到数据库中查询到的，首个存在最新历史下标
            int onDataIndex = mbcRecdIndex;
            for (ClibMcbHisRecdItem recdItem : tempList) {
                // 已经遍历到数据库中最小下标
                if (onDataIndex <= realLastIndex) {
                    break;
                }

                // 凡查询到的本地历史值，无论时间戳是否有效，都认为是合格的历史
                if (recdItem.mIndex == onDataIndex) {
                    onDataIndex -= 1;
                } else {
                    // 遍历到数据库中最后查询的历史
                    break;
                }
            }

            // 真正需要查询的最小下标
            if (onDataIndex <= realLastIndex) {
                // Every index down to the bound is held, so the last index moves to the current
                // index; the next call then returns -1 at the first check, and queryIndex stays -1
                // here.
                mCommDevDBHisHelper.setLastIndex(mHisRecdInfo.getCurrentIndex());
                Log.Tools.e("find query all history, set lastIndex = %d.", mHisRecdInfo.getCurrentIndex());
            } else {
                queryIndex = Math.max(onDataIndex - mMaxQueryCount, minIndex);
            }
        }

        return queryIndex;
    }

    /**
     * 开始真正的查询，会内部判断是否需要查询历史
     * @param isRepeatReq 忽略重复的请求
     */
    private boolean startRealQuery(boolean isRepeatReq) {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                // 检测本次查询的真正起始点
                int queryIndex = checkNextQueryIndex();
                Log.History.d("Prepare to check query history, queryIndex = %d, Summary = %s",
                        queryIndex, mHisRecdInfo);
                // 当前计算的起始点有效
                if (queryIndex < 0) {
                    return false;
                }

                // 去除重复
                if (mLastQueryIndex != queryIndex + 1 || isRepeatReq) {
                    int ret = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, (queryIndex + 1),
                                                                mMaxQueryCount, HisReqQueryType.INDEX.ordinal()));
                    Log.History.i("send cmd to query history,cmd : %d, ignoreRepeatReq : %s, result : %d.",
                            queryIndex + 1, isRepeatReq, ret);

                    if (ret == 0) {
                        mLastQueryIndex = queryIndex + 1;
                        startDelayTask(10000L);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    /**
     * 通常认为是第一次查询
     */
    @Override
    public boolean startForceQuery() {
        // Nothing is hooked or sent unless updateHisInfo succeeds; the first request is forced
        // past the duplicate check.
        if (updateHisInfo()) {
            addProcHook(mMcbHisRecdHook);
            return startRealQuery(true);
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        removeProcHook(mMcbHisRecdHook.name());
        return super.stopQuery();
    }

    @Override
    public boolean clearHisItems() {
        // Emptied first so records fetched again after clearing are not skipped as repeats.
        mDataSource.clear();
        return super.clearHisItems();
    }

    /**
     * 处理设备端上报的一条历史
     */
    private void procCommRFHisRecd() {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                // Takes the high 16 bits from the requested start and the low 16 bits from the
                // reply's first index, so the check below accepts only a reply whose low 16 bits
                // match the request. For a request start of 0x10005, a reply first index of 5
                // rebuilds 0x10005.
                int onDataIndex = (mLastQueryIndex & ~0xffff) |
                        (mHisRecdInfo.getFirstIndex() & 0xffff);
                // 高两字节和请求的相同，做操作
                if (mLastQueryIndex == onDataIndex) {
                    ClibMcbHisRecdItem[] hisItems = mHisRecdInfo.takeDevHisItems();

                    // 忽略非法
                    if ((SysUtils.Arrays.isEmpty(hisItems))) {
                        Log.History.e("invalid History\uff0cmLastQueryIndex = %d, %s: ", mLastQueryIndex, mHisRecdInfo);
                        return ;
                    }

                    List<ClibMcbHisRecdItem> sourceList = new ArrayList<>();
                    // Items past the device's current index are dropped: with current index 100,
                    // request start 98 and four items, only 100 - 98 + 1 = 3 are used.
                    int dataCount = Math.min(hisItems.length,
                            mHisRecdInfo.getCurrentIndex() - mLastQueryIndex + 1);
                    for (int i = 0; i < dataCount; ++i) {
                        ClibMcbHisRecdItem tmpItem = hisItems[i];
                        // Indexes are assigned consecutively from the request start, including to
                        // invalid items, which are then skipped.
                        tmpItem.mIndex = onDataIndex++;
                        if (hisItems[i].mValid && !mDataSource.contains(hisItems[i])) {
                            sourceList.add(hisItems[i]);
                        }
                    }

                    // 本地保存
                    boolean result = mCommDevDBHisHelper.saveHisRecdItems(sourceList);
                    // The set grows only after a successful save, so records that failed to save
                    // stay absent and their indexes are requested again.
                    if (result) {
                        mDataSource.addAll(sourceList);
                        Log.History.w("add new item to local databases,size = %d,itemIndex = %d.",
                                sourceList.size(), onDataIndex);
                    }

                    // 触发下一次查询
                    startRealQuery(false);
                } else {
                    Log.History.e("invalid History\uff0cmLastQueryIndex = %d, %s: ", mLastQueryIndex, mHisRecdInfo);
                }
            }
        }
    }

    /**
     * 新中控历史记录监听，实际为轮询查询
     */
    private class CommMcbHisRecdHook extends ClibEventHook {

        private CommMcbHisRecdHook(String name) {
            super(name);
            registerCareEvent(mHandle, 1285, 1287);
        }

        @Override
        public boolean procEvent(int eventId, int srcHandle, int buffLen) {
            // Event 1285 starts a non-forced query and event 1286 processes a reply batch. Both
            // also need fresh device and history info and a source handle this device cares about;
            // any other case returns false.
            if (eventId == 1285 && updateDevInfo()
                    && mBaseDev != null && mBaseDev.isCareHandle(srcHandle) && updateHisInfo()) {
                mHasDelayTask = false;
                NewMcbHisRecdUIImpl.this.startRealQuery(false);
                return true;
            } else if (eventId == 1286 && updateDevInfo()
                    && mBaseDev != null && mBaseDev.isCareHandle(srcHandle) && updateHisInfo()) {
                NewMcbHisRecdUIImpl.this.procCommRFHisRecd();
                return true;
            }
            return false;
        }
    }
}
