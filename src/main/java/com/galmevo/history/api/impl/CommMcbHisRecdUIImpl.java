/*
 * Copies general device history into the local database by polling the device a few records at a
 * time. startForceQuery registers CommMcbHisRecdHook and calls startRealQuery, which requests
 * records from the stored last index onward and schedules a 10-second delay task. When a response
 * event arrives, procCommRFHisRecd numbers the records, corrects timestamps that go backwards,
 * saves them, advances the stored index and immediately asks for the next batch. Either the delay
 * task or event 1285 also triggers a new request. Both startRealQuery and procCommRFHisRecd lock
 * on mHisRecdInfo, and the stored last index is the one state they share.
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

import java.util.ArrayList;
import java.util.List;

/**
 * <P>通用历史记录</P>
 * <p>每次按索引查询少量条目, 并通过延时任务继续查询.</p>
 */
public class CommMcbHisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {

    private static final String HIS_RECD_COMM_RF_HOOK_NAME = "history_record_comm_rf_hook_";

    // 默认查询条数
    private static final int DEF_QUERY_COUNT = 3;

    // 历史记录监听器
    private CommMcbHisRecdHook mMcbHisRecdHook;

    // 上一条历史记录的时间戳, 用于修正时间倒退的历史记录
    private int mLastTimestamp = 0;

    /**
     * Routes device events into this object: 1285 starts the next query, 1286 stores the returned
     * records, and any other event is reported as not handled.
     */
    private class CommMcbHisRecdHook extends ClibEventHook {
        private CommMcbHisRecdHook(String name) {
            super(name);
            // The subscription names 1285 and 1287, while procEvent switches on 1285 and 1286.
            registerCareEvent(mHandle, 1285, 1287);
        }

        @Override
        public boolean procEvent(int event_type, int src_handle, int param) {
            switch (event_type) {
                case 1285:
                    // 刷新设备信息
                    if (!updateDevInfo()) {
                        return false;
                    }
                    if (null == mBaseDev || !mBaseDev.isCareHandle(src_handle)) {
                        return false;
                    }
                    // 刷新历史记录信息
                    if (!updateHisInfo()) {
                        return false;
                    }
                    // Clearing the flag before the unforced query lets startRealQuery schedule a
                    // fresh delay task once the request is sent.
                    mHasDelayTask = false;
                    startRealQuery(false);
                    break;
                case 1286:
                    // 刷新设备信息
                    if (!updateDevInfo()) {
                        return false;
                    }
                    if (null == mBaseDev || !mBaseDev.isCareHandle(src_handle)) {
                        return false;
                    }
                    if (!updateHisInfo()) {
                        return false;
                    }

                    // Runs after device info and history info have refreshed, so the records read
                    // are the ones from this event.
                    procCommRFHisRecd();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    public CommMcbHisRecdUIImpl(int handle) {
        super(handle);
        this.mHisRecdInfo = new ClibMcbHisRecdInfo();
        this.mHisRecdInfo.setHandle(handle);
        this.mHisRecdInfo.setDataType(HisRecdDataType.MCB_COMM);
        this.setQueryCount(DEF_QUERY_COUNT);

        // 添加表的新字段
        mCommDevDBHisHelper.addTableColume("c_curve",new byte[0]);
        // 获取最后一条历史记录，更新 mLastTimestamp
        ClibMcbHisRecdItem hisItem = this.getLastHisItem();
        if (null != hisItem) {
            // Seeds the backwards-time correction with the newest saved record, so the first batch
            // after a restart is compared against it.
            mLastTimestamp = hisItem.mTimeStamp;
        }
        // 创建历史记录监听器
        this.mMcbHisRecdHook = new CommMcbHisRecdHook(getHookName(HIS_RECD_COMM_RF_HOOK_NAME));
    }

    @Override
    protected void doDelayTask() {
        // After the base handling, asks for the next batch again; the current mHasDelayTask value
        // decides whether an identical request may be repeated.
        super.doDelayTask();
        // 请求下一条历史记录
        startRealQuery(mHasDelayTask);
    }

    /**
     * 从本地保存的索引之后开始查询设备的历史记录.
     *
     * @param valid 为 true 时即使与上次查询的索引相同也重新查询
     * @return 查询命令是否发送成功
     */
    private boolean startRealQuery(boolean valid) {
        // When the stored index lies outside the device window [current - max, current], it is
        // reset to current - max and saved. Example: current 500, max 200, stored 600 or 100 both
        // become 300, and the request then starts at 301.
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                int lastIndex = mCommDevDBHisHelper.getLastIndex();
                Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s",lastIndex, mHisRecdInfo);
                // A device reporting a maximum count of 0 or less gets no request, and false is
                // returned.
                if (mHisRecdInfo.getMaxCount() > 0) {
                    if (lastIndex > mHisRecdInfo.getCurrentIndex() ||
                            lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                        lastIndex = mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount();
                        // 校正lastIndex
                        mCommDevDBHisHelper.setLastIndex(lastIndex);
                        Log.History.e("reset The last index to %d.", lastIndex);
                    }
                    // Skips a request for the same start index as the last one sent, unless valid
                    // forces it; a response moving the stored index forward lets the next call
                    // through.
                    if (mLastQueryIndex != lastIndex + 1 || valid) {
                        // 判断一下，防止做无用的操作(该判断会识别实际设备变化,只有当真正变化了才会去取)
                        if (lastIndex < mHisRecdInfo.getCurrentIndex() &&
                                lastIndex >= mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                            // 开始查询
                            int index = lastIndex + 1;
                            // Asks for mMaxQueryCount records (3 by default) starting just after
                            // the stored index, using the INDEX query type.
                            int result = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, index, mMaxQueryCount, HisReqQueryType.INDEX.ordinal()));
                            Log.History.e("send cmd to query history,cmd : %d, ignoreRepeatReq : %s, result : %d.", index,valid,result);
                            // Only a successful send records the start index and schedules the
                            // 10-second delay task; a failed send leaves both untouched and
                            // returns false.
                            if (result == 0) {
                                mLastQueryIndex = index;
                                startDelayTask(10000L);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        // A query starts only while the hook isn't registered; once listening, further calls
        // return false.
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    @Override
    public boolean startForceQuery() {
        // History info must refresh first; if it doesn't, no hook is added and nothing is sent.
        if (updateHisInfo()) {
            // 注册设备历史记录监听器
            addProcHook(mMcbHisRecdHook);

            // 开始真实查询
            return startRealQuery(true);
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        // 卸载历史记录监听器
        removeProcHook(this.mMcbHisRecdHook.name());
        // Removes this class's own hook before the base class does its own cleanup.
        return super.stopQuery();
    }

    private void procCommRFHisRecd() {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                int lastIndex = mCommDevDBHisHelper.getLastIndex();
                // Combines the low 16 bits of the device's first index with the high 16 bits of
                // the stored index. Example: stored 0x00010005 and device first index 0x0006 give
                // 0x00010006.
                int itemIndex = (mHisRecdInfo.getFirstIndex() & 0X0000FFFF) | (lastIndex & 0XFFFF0000);
                // Only a response that starts at the index of the last request is accepted; any
                // other response falls through to the log below without saving anything.
                if (mLastQueryIndex == itemIndex) {
                    // 获取历史记录数据
                    ClibMcbHisRecdItem[] newRecdItems = mHisRecdInfo.takeDevHisItems();

                    if (null != newRecdItems && newRecdItems.length > 0) {
                        // 过滤掉无效的数据
                        List<ClibMcbHisRecdItem> items = new ArrayList<>();
                        int start = lastIndex;
                        // Never takes more records than the device has beyond the stored index.
                        // Example: stored 10, device current 12, three records received: count is
                        // 2, the records get indexes 11 and 12, and 12 is saved as the new last
                        // index.
                        int count = Math.min(newRecdItems.length,
                                mHisRecdInfo.getCurrentIndex() - lastIndex);
                        int validSize = count;
                        for (int i = 0; i < count; i++,itemIndex++) {
                            ClibMcbHisRecdItem item = newRecdItems[i];
                            // Every record gets an index, including invalid ones. Invalid records
                            // are skipped but still move the index forward, so they are never
                            // requested again.
                            item.mIndex = itemIndex;
                            if (!item.mValid) {
                                continue;
                            }
                            // 时间戳晚于 2000-01-01 但早于上一条记录时, 修正为上一条记录的时间戳
                            if ((item.mTimeStamp > 946656000) && (item.mTimeStamp < mLastTimestamp)) {
                                item.mTimeStamp = mLastTimestamp;
                                Log.History.e("reset history item timestamp to %d, item : %s", mLastTimestamp, item);
                            }
                            items.add(item);
                            mLastTimestamp = item.mTimeStamp;
                        }
                        start += count;
                        // 有可能设备数据数量与本地的数据数量不一致.
                        if (itemIndex > start) {
                            Log.History.e("find device response range, validSize : %d, mLastQueryIndex : %d, lastIndex : %d, itemIndex : %d.", validSize, mLastQueryIndex, start, itemIndex);
                        }
                        mCommDevDBHisHelper.saveHisRecdItems(items);
                        // The stored index moves forward by count whether or not any record was
                        // valid.
                        mCommDevDBHisHelper.setLastIndex(start);
                        Log.History.w("add new item to local databases,size = %d,lastIndex = %d.", items.size(), start);
                        // Chains straight to the next batch; because the stored index just moved,
                        // the start-index check in startRealQuery lets this request through.
                        startRealQuery(false);
                        return;
                    }
                }
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
            }
        }
    }
}
