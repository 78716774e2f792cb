/*
 * Lists the lock history records of one slave and pages them in from the device six at a time.
 * Records build up in HlsLockHelper's shared store, and refreshDev adds the slave's current
 * history to it on every call. getAllFilterHisItems sorts that store newest first and maps each
 * record to a ClibMcbHisRecdItem for the base list. Queries start on resume, on a lock state
 * change, on an unlock count change, after a finished query that leaves fewer than 18 records, and
 * when a downward scroll stops on the last item. checkToStartQuery drops a repeat of the same
 * start index within five seconds.
 */
package com.galmevo.hlslock.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 钜锁历史记录列表
 */
public class HlsLockHistoryFragment extends CommHistoryRecordFragment {

    // 最少历史记录数
    private static final int MIN_HIS_COUNT = 18;
    // 每次查询的最大历史数
    private static final byte MAX_QUERY_COUNT = 6;
    // 最短的查询时间间隔
    private static final int MIN_QUERY_DEX_MS = 5 * 1000;

    // 钜锁从设备
    private HlsLockSlave mHlsLockSlave;

    // 上一次查询时间 / ms
    private long mLastTimeMs = 0;
    // 上次查询历史记录的起始位置
    private int mLastIndex = 0;
    // 开锁次数，用于判断设备是否有更新开锁记录
    private int mUnlockCnt = Integer.MAX_VALUE;
    // 设备 sn
    private long mDevSn = 0;

    @Override
    protected boolean initDatas() {
        if (!refreshDev()) {
            return false;
        }

        // If the parser is null, initDatas fails even though the device was found.
        mHisRecdParser = (IHisRecdParser<BaseHisRecdItem>) mHlsLockSlave.getHlsLockHisRecdParser();
        return mHisRecdParser != null;
    }

    private boolean refreshDev() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) baseDev;
        mDevSn = mHlsLockSlave.getSn();
        // Every call, including the calls made from event handling, passes the slave's current
        // history to the shared store that the list is built from.
        HlsLockHelper.addHisRecdItems(mHlsLockSlave.getLockHistory());

        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        addOnScrollListener(new HistoryOnScrollListener());
    }

    private class HistoryOnScrollListener extends RecyclerView.OnScrollListener {
        // 是否正在向下滑动
        boolean isSlidingToLast = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 滑动停止且最后一项完全可见时，查询下一页
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() -1
                    && isSlidingToLast) {
                // The next page starts at the number of records already stored; for example, 12
                // stored records give a start index of 12.
                int startIndex = HlsLockHelper.getHisRecdItemNum();
                checkToStartQuery(startIndex);
                Log.Fragment.w("scroll to end, prepare to query history, index = %d.", startIndex);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a scroll that moved the content downward sets the flag, so a scroll upward that
            // stops at the last item does not start a query.
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Events 1723 and 1724, both handled below, fall in the 1700–1799 range registered above.
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(), 0, 99);
        // 重置查询时间
        mLastTimeMs = 0;
        // 页面显示时，自动查询历史记录
        checkToStartQuery(0);
    }

    /**
     * 开始查询历史记录<br/>
     * 起始索引未变化时，指令发出间隔必须大于 {@link #MIN_QUERY_DEX_MS}，否则无效
     * @param startIndex    起始索引
     */
    private void checkToStartQuery(int startIndex) {
        // A new start index always sends a query. The same index sends only if more than 5000 ms
        // have passed, and the time check runs only in that case because of short-circuiting. On
        // resume mLastTimeMs is reset to 0, so index 0 passes and stamps the time.
        if (mLastIndex != startIndex || isOutOfQueryTime()) {
            mLastIndex = startIndex;
            mHlsLockSlave.queryDevHistory((short) mLastIndex, MAX_QUERY_COUNT);
            Log.Fragment.i("quest hls dev history, index = %d, count = %d.", mLastIndex, MAX_QUERY_COUNT);
        }
    }

    /**
     * 是否超出发送间隔时间
     */
    private boolean isOutOfQueryTime() {
        long curTimeMs = System.currentTimeMillis();
        // Returning true also stamps the current time, so each successful check starts a new
        // five-second window.
        if (curTimeMs - mLastTimeMs > MIN_QUERY_DEX_MS) {
            mLastTimeMs = curTimeMs;
            return true;
        }

        return false;
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, errType);
        switch (eventID) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 在这里刷新一次界面的数据
                if (refreshDev()) {
                    refreshPageUi();
                    checkDevOffline(mHlsLockSlave);
                    // 有开锁动作才重置开锁次数
                    if (mHlsLockSlave.getUnlockCnt() != mUnlockCnt) {
                        // mUnlockCnt starts at Integer.MAX_VALUE, so the first event normally
                        // counts as a change and restarts the query from index 0.
                        mUnlockCnt = mHlsLockSlave.getUnlockCnt();
                        // 从头重新查询
                        checkToStartQuery(0);
                    }
                }
                break;
            // 历史记录查询完成
            case 1724:
                if (refreshDev()) {
                    refreshPageUi();
                    // history数不足， 继续查询，否则不查询
                    if (HlsLockHelper.getHisRecdItemNum() < MIN_HIS_COUNT) {
                        // Queries keep chaining as results arrive; if each page adds six records,
                        // pages at 0, 6 and 12 bring the count to 18 and the chain stops.
                        checkToStartQuery(HlsLockHelper.getHisRecdItemNum());
                    }
                }
                break;
            // 锁状态变化
            case 1723:
                // If the last index was already 0 and less than five seconds have passed, this
                // query is dropped.
                checkToStartQuery(0);
                break;
            default:
                // All other events go to the base history handler.
                super.onKitEventReceived(eventID, handle, errType);
                break;
        }
    }

    @Override
    protected List<BaseHisRecdItem> getAllFilterHisItems() {
        // 后来居上
        List clibHlsLockHistories = HlsLockHelper.getHisRecdItems();
        // Sorts the helper's list in place, by mTime descending; o2 - o1 puts 300 ahead of 200.
        Collections.sort(clibHlsLockHistories, new Comparator<ClibHlsLockHistory>() {
            @Override
            public int compare(ClibHlsLockHistory o1, ClibHlsLockHistory o2) {
                return o2.mTime - o1.mTime;
            }
        });

        // 历史数据转化
        List<BaseHisRecdItem> items = new ArrayList<>(clibHlsLockHistories.size());
        // Every element of the raw list is cast to ClibHlsLockHistory.
        for (ClibHlsLockHistory h : (List<ClibHlsLockHistory>) clibHlsLockHistories) {
            items.add(transferHisItem(h));
        }

        return items;
    }

    private ClibMcbHisRecdItem transferHisItem(ClibHlsLockHistory history) {
        ClibMcbHisRecdItem recdItem = new ClibMcbHisRecdItem();
        recdItem.mValid = true;
        // The sn is the one taken by the most recent refreshDev call.
        recdItem.mSn = mDevSn;
        recdItem.mTimeStamp = history.getUtcTime();
        // The record type is 162 when isUserInValid returns true, otherwise 161.
        recdItem.mType = history.isUserInValid() ? 162 : 161;
        recdItem.mValue = history.getId();
        recdItem.mExType = history.getKeyType();
        return recdItem;
    }
}
