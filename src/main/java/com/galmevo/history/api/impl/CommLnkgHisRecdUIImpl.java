/*
 * Keeps a local copy of a device's linkage history and fills gaps in it by querying the device in
 * batches. The constructor loads the stored items into mLnkgHisSets, sorted newest index first,
 * and builds an event hook. startForceQuery refreshes the summary, attaches the hook and calls
 * startRealQuery from the newer of the stored and device last index; startRealQuery finds the
 * highest missing index, sends a native query and arms the retry timer. When the hook reports a
 * result for this handle, procCommLnkgHisRecd stores the new items, re-sorts them and calls
 * startRealQuery again, so queries chain until stopped. Shared state is guarded by synchronizing
 * on mHisRecdInfo.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.SuperHisRecdUI;
import com.galmevo.history.data.ClibLnkgHisRecdInfo;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CommLnkgHisRecdUIImpl extends SuperHisRecdUI<ClibLnkgHisRecdItem> {

    private CommLnkgHisRecdHook mLnkgHisRecdHook;
    private static final int DEF_QUERY_COUNT = 50;
    /**
     * In-memory mirror of the stored items, kept sorted by descending mIndex; startRealQuery
     * depends on that order to find gaps.
     */
    private List<ClibLnkgHisRecdItem> mLnkgHisSets = new LinkedList<>();
    private Comparator<ClibLnkgHisRecdItem> mComparator = new Comparator<ClibLnkgHisRecdItem>() {

        @Override
        public int compare(ClibLnkgHisRecdItem lhs, ClibLnkgHisRecdItem rhs) {
            // Reversed subtraction puts the newest first: index 9 sorts before 7.
            return rhs.mIndex - lhs.mIndex;
        }
    };

    private static final String HIS_RECD_LNKG_HOOK_NAME = "history_record_lnkg_hook_";

    public CommLnkgHisRecdUIImpl(int onwer, int handle) {
        // The handle also serves as the DB helper id, while onwer becomes the info object's
        // handle.
        super(handle, ClibLnkgHisRecdItem.class, handle);
        mHisRecdInfo = new ClibLnkgHisRecdInfo();
        mHisRecdInfo.setHandle(onwer);
        mHisRecdInfo.setDataType(HisRecdDataType.LINKAGE);
        setQueryCount(DEF_QUERY_COUNT);

        List<ClibLnkgHisRecdItem> lnkgHisSets = mCommDevDBHisHelper.queryAllHisItems();
        // A null or empty store leaves the list empty, so the first startRealQuery asks for a
        // single record.
        if (!SysUtils.Arrays.isEmpty(lnkgHisSets)) {
            mLnkgHisSets.addAll(lnkgHisSets);
            Collections.sort(mLnkgHisSets, mComparator);
        }

        mLnkgHisRecdHook = new CommLnkgHisRecdHook(getHookName(HIS_RECD_LNKG_HOOK_NAME));
    }

    @Override
    public boolean startForceQuery() {
        boolean result = false;
        // Without a fresh summary, nothing is queried and no hook is added.
        if(updateHisInfo()) {
            addProcHook(mLnkgHisRecdHook);
            mLastQueryIndex = mCommDevDBHisHelper.getLastIndex();
            // Starts from whichever is newer: a stored index of 40 and a device index of 55 start
            // at 55.
            if(mLastQueryIndex < mHisRecdInfo.getCurrentIndex()) {
                mLastQueryIndex = mHisRecdInfo.getCurrentIndex();
                Log.History.i("modify last query index to %d.", mLastQueryIndex);
            }
            result = startRealQuery(mLastQueryIndex, true);
        }
        return result;
    }

    @Override
    public boolean startSingleQuery() {
        boolean result = false;
        // Once a hook is attached, this does nothing and returns false.
        if (!mHasAddHook) {
            result = startForceQuery();
        }
        return result;
    }

    @Override
    public int getUnReadCount() {
        int count = 0;
        if (updateHisInfo()) {
            // Unlike the base class, the count is not capped at the device's max count.
            count = mHisRecdInfo.getCurrentIndex() - mCommDevDBHisHelper.getLastReadIndex();
        }
        return count < 0 ? 0 : count;
    }

    @Override
    public boolean stopQuery() {
        // Detaching the hook first stops events from restarting a query after the timer is
        // cleared.
        removeProcHook(mLnkgHisRecdHook.name());
        return super.stopQuery();
    }

    @Override
    protected void doDelayTask() {
        // Sets mHasDelayTask to true, so the query below bypasses the repeat check.
        super.doDelayTask();
        int currentIndex = mCommDevDBHisHelper.getLastIndex();
        if(currentIndex < mHisRecdInfo.getCurrentIndex()) {
            currentIndex = mHisRecdInfo.getCurrentIndex();
            Log.History.i("modify delay query current index to %d.", currentIndex);
        }
        startRealQuery(currentIndex, mHasDelayTask);
    }

    private boolean startRealQuery(int currentIndex, boolean isForceReq) {
        synchronized (mHisRecdInfo) {
            Log.History.i("Prepare to check query history, ignoreRepeatReq = %s, currentIndex = %d, Summary = %s",
                    isForceReq, currentIndex, mHisRecdInfo);
            // With nothing stored yet, only the single record at currentIndex is requested.
            if (SysUtils.Arrays.isEmpty(mLnkgHisSets)) {
                int rs = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, currentIndex,
                        1, HisReqQueryType.LINKAGE.ordinal()));
                Log.History.e("send cmd to query history,cmd : %d. result : %d.", currentIndex, rs);
                if (rs == 0) {
                    mLastQueryIndex = currentIndex;
                    // Arms the timer so doDelayTask queries again after DELAY_TASK_MS, unless
                    // another startDelayTask or stopQuery resets it.
                    startDelayTask(DELAY_TASK_MS);
                    return true;
                }
                return false;
            }
            // 从最新索引往下找第一个不连续的本地记录
            int lastIndex = currentIndex;
            int needQueryIndex = currentIndex;
            // Walks down from currentIndex while the stored indexes match. With currentIndex 10
            // and stored 10, 9, 7, it stops at 7 with needQueryIndex 8 and lastIndex 7. If every
            // item matches, lastIndex stays at currentIndex.
            for (ClibLnkgHisRecdItem item : mLnkgHisSets) {
                if(item.mIndex != needQueryIndex) {
                    lastIndex = item.mIndex;
                    break;
                }
                needQueryIndex--;
            }
            Log.History.e("check need query range form %d to %d.", lastIndex, needQueryIndex);
            // Equal ends mean there is no gap; a non-forced call also stops when this start index
            // was already the last one queried, which suppresses repeats from events.
            if (needQueryIndex == lastIndex || (this.mLastQueryIndex == needQueryIndex && !isForceReq)) {
                return false;
            }
            // Gap size, 1 in the example above; when every item matched it equals the list size,
            // and the check below raises it to mMaxQueryCount to fetch older records in one batch.
            int count = Math.abs(needQueryIndex - lastIndex);
            //考虑到防守，也可能出现本次需要查询的总记录条数，与本地的便数据条数一样
            if (count > mMaxQueryCount || count == mLnkgHisSets.size()) {
                count = mMaxQueryCount;
            }

            int devCurrentIndex = mHisRecdInfo.getCurrentIndex();
            // A non-positive device index falls back to the stored last index.
            if (devCurrentIndex <= 0) {
                devCurrentIndex = mCommDevDBHisHelper.getLastIndex();
            }

            //本地已保存到最大数量，不再继续查询
            int saveCount = mCommDevDBHisHelper.getMaxSaveCount();
            // Device 500, needQueryIndex 300 and save count 200 give 200, which is at least 200,
            // so querying stops, the timer is cleared and true is returned.
            if (devCurrentIndex - needQueryIndex >= saveCount) {
                Log.History.w("local data has max save count item, currentIndex = %d, devCurrentIndex = %d, maxSaveCount = %d.",
                        needQueryIndex, devCurrentIndex, saveCount);
                removeDelayTask();
                return true;
            }
            int rs = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, needQueryIndex,
                            count, HisReqQueryType.LINKAGE.ordinal()));
            Log.History.e("send cmd to query history,cmd : %d. queryCount : %d, result : %d.",
                        needQueryIndex, count, rs);

            if (rs == 0) {
                mLastQueryIndex = needQueryIndex;
                startDelayTask(DELAY_TASK_MS);
                return true;
            } else {
                return false;
            }
        }
    }

    private void procCommLnkgHisRecd() {
        Log.History.e("proc comm linkage history，oldLastIndex = %d, %s: ",
                mCommDevDBHisHelper.getLastIndex(), mHisRecdInfo);
        synchronized (mHisRecdInfo) {
            // The device's newest index becomes the stored last index before the items are
            // handled.
            int lastIndex = mHisRecdInfo.getCurrentIndex();
            mCommDevDBHisHelper.setLastIndex(lastIndex);
            ClibLnkgHisRecdItem[] items = mHisRecdInfo.takeDevHisItems();
            if (!SysUtils.Arrays.isEmpty(items)) {
                List<ClibLnkgHisRecdItem> needAddLst = new LinkedList<>();
                for (ClibLnkgHisRecdItem item : items) {
                    // contains uses BaseHisRecdItem.equals on sn, timestamp and valid, so a record
                    // already held is dropped even if its index differs.
                    if (mLnkgHisSets.contains(item)) {
                        continue;
                    }
                    needAddLst.add(item);
                }
                // The list grows only when the save succeeds, which keeps memory and store
                // aligned; a failed save still logs and queries again.
                if (mCommDevDBHisHelper.saveHisRecdItems(needAddLst)) {
                    mLnkgHisSets.addAll(needAddLst);
                    Collections.sort(mLnkgHisSets, mComparator);
                }
                Log.History.w("add new item to local databases,size = %d,lastIndex = %d.", needAddLst.size(),
                        lastIndex);
                // Reached only when items arrived, so an empty result ends the chain until the
                // timer or another event; the call is non-forced, so a start index just queried is
                // not sent again.
                startRealQuery(lastIndex, false);
            }
        }
    }

    private class CommLnkgHisRecdHook extends ClibEventHook {

        private CommLnkgHisRecdHook(String name) {
            super(name);
            registerCareEvent(0, 2169, 2170);
            registerCareEvent(0, 2173, 2174);
        }

        @Override
        public boolean procEvent(int event, int handle, int errNo) {
            Log.Dict.d("CommLnkgHisRecdHook event=%d, handle=%d, errno=%d", event, handle, errNo);
            // Only 2169 and 2173 are acted on; the other registered events fall to the default
            // branch.
            switch (event) {
                case 2169:
                    // errNo must equal this instance's handle, so results for other handles are
                    // ignored; a failed summary update skips processing.
                    if (mHandle == errNo && updateHisInfo()) {
                        procCommLnkgHisRecd();
                        return true;
                    }
                    break;
                case 2173:
                    // Here errNo is read as a record index, and a query starts only when it is
                    // newer than the stored last index.
                    int hisRecdNum = errNo;
                    if (mCommDevDBHisHelper.getLastIndex() < hisRecdNum) {
                        startRealQuery(hisRecdNum, false);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
