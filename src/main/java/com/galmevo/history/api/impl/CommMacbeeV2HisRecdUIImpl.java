/*
 * Keeps a local copy of MacBee V2 device history, asking the device for every record from the
 * stored last index in one request instead of polling batch by batch. startForceQuery registers
 * MacbeeV2HisRecdHook, sends the query and turns history display on. Each matching device event
 * refreshes device and history info, then procMacbeeV2HisRecd moves new records into the database.
 * The in-memory set mLocalHisRecds filters out duplicates. stopQuery turns display off, removes
 * the hook and recomputes the stored start index from the saved records before delegating to the
 * base class.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <P>MacBee V2 历史记录</P>
 * <p>不使用延时任务, 开始查询时立即按上次索引一次性请求历史记录.</p>
 */
public class CommMacbeeV2HisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {

    private static final String HIS_RECD_MACBEE_V2_HOOK_NAME = "history_record_macbee_v2_hook_";

    /**
     * Record count given to setQueryCount, so one startForceQuery asks the device for up to 200
     * records starting at the stored last index.
     */
    private static final int MAX_QUERY_COUNT = 200;

    /**
     * How far before the first saved record's index stopQuery starts looking for the first gap;
     * with a first index of 300 the scan starts at 300 - 128 + 1 = 173.
     */
    private static final int MAX_CHECK_COUNT = 128;

    // 历史记录监听器
    private MacbeeV2HisRecdHook mMacbeeV2HisRecdHook;

    /**
     * Every record known locally, loaded from the database at construction and grown by each
     * accepted batch. procMacbeeV2HisRecd looks records up here to drop duplicates, so the match
     * uses ClibMcbHisRecdItem's equals and hashCode.
     */
    private Set<ClibMcbHisRecdItem> mLocalHisRecds = new HashSet<>();

    /**
     * 历史记录监听器
     */
    private class MacbeeV2HisRecdHook extends ClibEventHook {

        private MacbeeV2HisRecdHook(String name) {
            super(name);
            // Subscribes to events 1291 and 1292 for this handle, but procEvent only acts on 1291
            // and returns false for anything else.
            registerCareEvent(mHandle, 1291, 1292);
        }

        @Override
        public boolean procEvent(int event_type, int src_handle, int param) {
            if (1291 == event_type) {
                // 刷新设备信息
                if (!updateDevInfo()) {
                    return false;
                }
                // Events whose source handle the current device doesn't care about are reported as
                // not handled and leave the local records untouched.
                if (null == mBaseDev || !mBaseDev.isCareHandle(src_handle)) {
                    return false;
                }

                if (!updateHisInfo()) {
                    return false;
                }

                // Runs only after device info and history info have both refreshed, so
                // takeDevHisItems reads this event's data.
                procMacbeeV2HisRecd();
                return true;
            }
            return false;
        }

    }

    public CommMacbeeV2HisRecdUIImpl(int handle) {
        super(handle);
        this.mHisRecdInfo = new ClibMcbHisRecdInfo();
        this.mHisRecdInfo.setHandle(handle);
        this.mHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V2);
        this.setQueryCount(MAX_QUERY_COUNT);

        // 添加表的新字段
        mCommDevDBHisHelper.addTableColume("c_curve",new byte[0]);
        List<ClibMcbHisRecdItem> items = mCommDevDBHisHelper.queryAllHisItems();
        if (null != items && !items.isEmpty()) {
            mLocalHisRecds.addAll(items);
        }

        this.mMacbeeV2HisRecdHook = new MacbeeV2HisRecdHook(getHookName(HIS_RECD_MACBEE_V2_HOOK_NAME));
    }

    @Override
    public boolean startSingleQuery() {
        // A query starts only while the hook isn't registered (mHasAddHook false); a second call
        // while already listening sends nothing and returns false.
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    @Override
    public boolean startForceQuery() {
        // 注册设备历史记录监听器
        addProcHook(mMacbeeV2HisRecdHook);

        // The stored last index is the start of the request; stopQuery is where it gets moved
        // forward.
        int index = mCommDevDBHisHelper.getLastIndex();
        int result = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, index,
                mMaxQueryCount, HisReqQueryType.MACBEE_V2.ordinal()));
        // 开启历史记录显示
        KitRs.clibRsMap(HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle,true));
        Log.History.e("prepare to query history,index : %d.result : %d.",index,result);
        // Success depends only on the query command's mapped result; the result of turning display
        // on is not checked.
        return result == 0;
    }

    @Override
    public boolean stopQuery() {
        // 关闭历史记录显示
        KitRs.clibRsMap(HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle,false));

        // 卸载历史记录监听器
        removeProcHook(this.mMacbeeV2HisRecdHook.name());
        /*
            根据已保存的历史记录校正下次查询的起始索引:
            以第一条记录的索引往前推 MAX_CHECK_COUNT 条为起点(不小于本地保存的索引),
            再沿着连续的索引找到第一个缺失的位置, 作为新的起始索引.
        */
        List<ClibMcbHisRecdItem> items = this.getAllHisItems();
        // With no saved records the start index is left as it was and super.stopQuery is not
        // called, but true is still returned.
        if (null == items || items.isEmpty()) {
            Log.History.e("the local history items is empty.");
            return true;
        }

        // Example: first item index 300 gives 300 - 128 + 1 = 173; if the stored index is 150 the
        // scan starts at 173, if it is 200 it starts at 200.
        int xIndex = items.get(0).mIndex - MAX_CHECK_COUNT + 1;
        int localLastIndex = mCommDevDBHisHelper.getLastIndex();
        Log.History.i("local last index is %d . calculate start index : %d. item.length : %d",
                localLastIndex, xIndex, items.size());

        // 以本地保存记录为准
        xIndex = localLastIndex > xIndex ? localLastIndex : xIndex;
        // Walks the items in list order: indexes below xIndex are skipped, a match moves xIndex up
        // by one, and the first larger index stops the walk. Example: starting at 173 with items
        // 173, 174, 175, 177 gives xIndex 176, the first missing index.
        for (ClibMcbHisRecdItem item : items) {
            if (item.mIndex < xIndex) {
                // 还没找到开始的地方
                continue;
            } else if (item.mIndex == xIndex) {
                xIndex++;
            } else {
                break;
            }
        }

        Log.History.i("modify last index form %d to %d.",localLastIndex,xIndex);
        // The next startForceQuery reads this value back as its request start.
        mCommDevDBHisHelper.setLastIndex(xIndex);
        return super.stopQuery();
    }

    @Override
    public boolean clearHisItems() {
        // The dedup set is emptied together with the stored records, so records the device sends
        // again afterwards are accepted and saved.
        mLocalHisRecds.clear();
        return super.clearHisItems();
    }

    private void procMacbeeV2HisRecd() {
        if (mHisRecdInfo != null) {
            // The lock on mHisRecdInfo serializes taking the device items with updating the set
            // and the database.
            synchronized (mHisRecdInfo) {
                Log.History.i("proc macbee v2 history item." +  mHisRecdInfo);
                // 获取历史记录数据
                ClibMcbHisRecdItem[] newRecdItems = mHisRecdInfo.takeDevHisItems();
                if(newRecdItems != null && newRecdItems.length > 0){
                    List<ClibMcbHisRecdItem> addItems = new ArrayList<>(newRecdItems.length);
                    // 过滤掉时间戳无效及本地已存在的数据
                    for (ClibMcbHisRecdItem item : newRecdItems) {
                        // Records with a timestamp of zero or less, or already in mLocalHisRecds,
                        // are dropped; duplicates inside the same batch are still both added,
                        // since the set is only updated after the loop.
                        if (item.mTimeStamp > 0 && !mLocalHisRecds.contains(item)) {
                            addItems.add(item);
                        }
                    }

                    if (!addItems.isEmpty()) {
                        mLocalHisRecds.addAll(addItems);
                        // Only the filtered list reaches the database; when nothing survives,
                        // neither the set nor the database changes.
                        mCommDevDBHisHelper.saveHisRecdItems(addItems);
                        Log.History.w("add new item to local databases,size = %d.",addItems.size());
                    }
                }
            }
        }
    }
}
