/*
 * Fetches this device's history records from the module into a local database, one window of
 * indices at a time. startForceQuery refreshes the summary, adds an event hook if none has been
 * added, and calls startRealQuery. startRealQuery takes the next index after the saved lastIndex
 * and sends a query through the JNI call. The hook handles two events: one runs startRealQuery
 * again, and the other passes delivered items to procWiFiWukongHisRecd, which numbers and stores
 * them, moves lastIndex forward and asks for more. Querying and storing both hold the mHisRecdInfo
 * lock, and a 10-second delayed task calls startRealQuery again after each sent query.
 */
package com.galmevo.wuneng.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wuneng.data.ClibWunengHisRecdInfo;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;

import java.util.ArrayList;
import java.util.List;

public class WunengHisRecdUIImpl extends BaseHisRecdUI<ClibWunengHisRecdItem> {

    /**
     * Default count handed to setQueryCount in the constructor.
     */
    private static final int DEF_QUERY_COUNT = 10;
    /**
     * Prefix given to getHookName both when adding and when removing the hook, so the two names
     * match.
     */
    private static final String HIS_RECD_WIFI_WN_HOOK_NAME = "history_record_wifi_wuneng_hook_";

    public WunengHisRecdUIImpl(int handle) {
        super(handle);
        // The summary object is bound to this handle and to the WIFI_WN data type before any query
        // reads it.
        mHisRecdInfo = new ClibWunengHisRecdInfo();
        mHisRecdInfo.setHandle(handle);
        mHisRecdInfo.setDataType(HisRecdDataType.WIFI_WN);
        setQueryCount(DEF_QUERY_COUNT);
    }

    @Override
    protected void doDelayTask() {
        super.doDelayTask();
        // After the base work, the delayed task sends the pending query again if it is still
        // needed.
        startRealQuery();
    }

    /**
     * Returns true only when a query command was sent and mapped to result 0; every other path
     * returns false.
     */
    private boolean startRealQuery() {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                int lastIndex = mCommDevDBHisHelper.getLastIndex();
                Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s", lastIndex, mHisRecdInfo);
                // With a max count of 0 or less nothing is checked or sent.
                if (mHisRecdInfo.getMaxCount() > 0) {
                    /* 没有或者无效的 lastIndex, 则从最新的记录的往前读取 MAX_COUNT 个最新的记录
                     * 过旧的数据需要整个查询到最新，下面需要判定是否需要读取更新数据 */
                    if (lastIndex > mHisRecdInfo.getCurrentIndex()
                            || lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                        // With currentIndex 500 and maxCount 100, a valid lastIndex lies between
                        // 400 and 500. A value of 530 or 350 is reset to 400 and saved, so reading
                        // restarts at 401.
                        lastIndex = mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount();
                        mCommDevDBHisHelper.setLastIndex(lastIndex);
                        Log.History.e("reset The last index to %d.", lastIndex);
                    }

                    // If the same start index was already requested and no delayed task is
                    // pending, the request is not sent again.
                    if (mLastQueryIndex != lastIndex + 1 || mHasDelayTask) { // 若数据库连续性错误，或需要执行延时任务，则需向模组请求读取
                        // A lastIndex equal to currentIndex means everything is stored: with
                        // currentIndex 500 and lastIndex 500 no query is sent.
                        if (lastIndex < mHisRecdInfo.getCurrentIndex()
                                && lastIndex >= mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                            int result = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle,
                                    lastIndex + 1, mMaxQueryCount, HisReqQueryType.COMM_WIFI.ordinal()));

                            Log.History.e("send cmd to query history,cmd : %d, mHasDelayTask : %s, result : %d.", lastIndex + 1, mHasDelayTask, result);
                            if (result == 0) {
                                // Remembering the start index feeds the repeat check above, and
                                // the 10000 ms task brings control back through doDelayTask.
                                mLastQueryIndex = lastIndex + 1;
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
    public boolean startForceQuery() {
        // If updateHisInfo fails, no hook is added and false is returned.
        if (updateHisInfo()) {
            if (!mHasAddHook) {
                addProcHook(new WiFiWunengHisRecdHook(getHookName(HIS_RECD_WIFI_WN_HOOK_NAME)));
            }

            // Setting this lets startRealQuery pass its repeat check, so a forced query is sent
            // even for a start index already requested.
            mHasDelayTask = true;
            return startRealQuery();
        }
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        // Only the first call, made while no hook is added, starts a query; later calls return
        // false and send nothing.
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        // Removes the hook by the same name startForceQuery used to add it, before the base stop
        // runs.
        removeProcHook(getHookName(HIS_RECD_WIFI_WN_HOOK_NAME));
        return super.stopQuery();
    }

    private void procWiFiWukongHisRecd() {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                int lastIndex = mCommDevDBHisHelper.getLastIndex();
                Log.History.d("proc his record info, %s,%d.", mHisRecdInfo, lastIndex);
                // The batch must start after the saved index. With lastIndex 400, a batch with
                // firstIndex 401 or 405 is accepted, and one with 400 is rejected as overlapping.
                if (mHisRecdInfo == null || mHisRecdInfo.getFirstIndex() < lastIndex + 1) {
                    Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
                    return;
                }

                ClibWunengHisRecdItem[] wukongItems = mHisRecdInfo.takeDevHisItems();
                if (wukongItems != null && wukongItems.length > 0) {
                    List<ClibWunengHisRecdItem> itemList = new ArrayList<ClibWunengHisRecdItem>();
                    // Starts one below firstIndex so that the first pass of the loop gives
                    // firstIndex itself.
                    lastIndex = mHisRecdInfo.getFirstIndex() - 1;
                    for (int i = 0; i < wukongItems.length; i++) {
                        // Items get consecutive indices from firstIndex. Example: firstIndex 401 and
                        // three items give 401, 402 and 403. Invalid items use up an index but are
                        // not saved.
                        lastIndex++;
                        wukongItems[i].mIndex = lastIndex;
                        if (wukongItems[i].mValid) {
                            itemList.add(wukongItems[i]);
                        }
                    }

                    // The saved lastIndex becomes the batch's last index, invalid items included,
                    // so those items are not asked for again.
                    mCommDevDBHisHelper.saveHisRecdItems(itemList);
                    mCommDevDBHisHelper.setLastIndex(lastIndex);
                    Log.History.w("add new item to local databases,size = %d,lastIndex = %d.",
                            itemList.size(), lastIndex);

                    // 应该继续去读取后面的wifi的记录
                    startRealQuery();
                    return;
                }
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
            }
        }
    }

    /**
     * Event hook bound to this object's handle that turns module events into query and store
     * steps.
     */
    private class WiFiWunengHisRecdHook extends ClibEventHook {

        private WiFiWunengHisRecdHook(String hookName) {
            super(hookName);
            // Registers its interest in events for this object's handle.
            registerCareEvent(mHandle, 1241, 1243);
        }

        @Override
        public boolean procEvent(int event, int handle, int error) {
            switch (event) {
                case 1241:
                    // Clearing the pending flag before querying means startRealQuery sends only
                    // when the start index has changed.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(handle)
                            && updateHisInfo()) {
                        mHasDelayTask = false; // 收到后则不再执行查询了
                        startRealQuery();
                        return true;
                    }
                    break;
                case 1242:
                    // Delivered items are stored only when the device, the handle and the summary
                    // all pass the same checks as above.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(handle)
                            && updateHisInfo()) {
                        procWiFiWukongHisRecd();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            // Unhandled events, or events that fail the checks, return false.
            return false;
        }
    }
}
