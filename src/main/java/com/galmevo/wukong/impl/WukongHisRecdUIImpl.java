/*
 * Downloads the device's history records into the local database one batch at a time. A query is
 * sent for the index after the last saved one, and the device's answer arrives as events caught by
 * an inner hook. The hook's handler stores the batch, advances the saved index and asks for the
 * next batch, until the saved index reaches the device's current index. A delayed task calls the
 * query step again if no answer comes. mHisRecdInfo is shared by the query step and the handler
 * and serves as their lock.
 */
package com.galmevo.wukong.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.data.ClibWukongHisRecdInfo;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;

import java.util.ArrayList;
import java.util.List;

public class WukongHisRecdUIImpl extends BaseHisRecdUI<ClibWukongHisRecdItem> {
    /** 历史记录Hook的名字 */
    private static final String HIS_RECD_WIFI_WK_HOOK_NAME  = "history_record_wifi_wukong_hook_";
    /** 默认查询的记录条数 */
    private static final int    DEF_QUERY_COUNT             = 10;

    /**
     * The record-info object must be set up with the handle and data type before any query,
     * because startRealQuery and procWiFiWukongHisRecd use it both as their lock and as the source
     * of index bounds.
     */
    public WukongHisRecdUIImpl(int handle) {
        super(handle);

        mHisRecdInfo = new ClibWukongHisRecdInfo();
        mHisRecdInfo.setHandle(handle);
        mHisRecdInfo.setDataType(HisRecdDataType.WIFI_WK);

        // 直接在构造方法中设置查询条数
        setQueryCount(DEF_QUERY_COUNT);
    }

    /**
     * Runs when the delay started after a sent query runs out. It calls startRealQuery again,
     * which recomputes the index from the saved last index.
     */
    @Override
    protected void doDelayTask() {
        super.doDelayTask();
        startRealQuery();
    }

    /**
     * 检查历史数据，然后发送查询命令到WIFI设备
     */
    private boolean startRealQuery() {
        if (null == mHisRecdInfo) {
            return false;
        }

        synchronized (mHisRecdInfo) {
            int queryIndex = 0;
            int lastIndex = mCommDevDBHisHelper.getLastIndex();

            Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s", lastIndex, mHisRecdInfo);

            // The device still holds the indices from currentIndex - maxCount up to currentIndex.
            // Example: with current 100 and max 50, a saved lastIndex of 120 or of 30 is reset to
            // 50, so the next query asks for 51. When maxCount is 0 or less, no reset happens.
            if ( mHisRecdInfo.getMaxCount() > 0) {
                //如果lastIndex恰好大于数据库最后的索引或者，小于可以查询的最小索引，就应该从可查询的最小索引开始查询！
                if ( lastIndex > mHisRecdInfo.getCurrentIndex()
                        	|| lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount() ) {

                	lastIndex = mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount();
                	mCommDevDBHisHelper.setLastIndex(lastIndex);

                	Log.History.e("reset The last index to %d.",lastIndex);
                }
            }

            //计算应该查询的下一个索引
            queryIndex = lastIndex + 1;

            // 防止对一个索引查询多一次
            if (mLastQueryIndex == queryIndex && !mHasDelayTask) {
                // Asking again for the same index is allowed only while mHasDelayTask is set;
                // startForceQuery sets it and event 1241 clears it.
                return false;
            }

            // 已经获取完成或索引超出可查询范围，就直接返回
            if (lastIndex >= mHisRecdInfo.getCurrentIndex()
                    || lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {

                // When maxCount is 0 or less this test ends every query: each lastIndex is then
                // either at least currentIndex or below currentIndex - maxCount, so no command is
                // ever sent.
                return false;
            }

            // Asks for up to mMaxQueryCount records starting at queryIndex. A mapped result of 0
            // counts as sent; any other value leaves mLastQueryIndex unchanged and schedules no
            // retry.
            int result = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle,queryIndex,mMaxQueryCount,HisReqQueryType.COMM_WIFI.ordinal()));
            Log.History.e("send cmd to query history,cmd : %d. result : %d.",queryIndex,result);
            if (result == 0) {
                // 发送查询历史命令成功，更新变量
                mLastQueryIndex = queryIndex;
                // 启动查询历史命令延时任务
                startDelayTask(10000L);
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a query only while the hook is not yet registered. Once it is registered, the hook's
     * events drive further queries and this returns false.
     */
    @Override
    public boolean startSingleQuery() {
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    @Override
    public boolean startForceQuery() {
        // Nothing is sent when updateHisInfo fails. Setting mHasDelayTask lets startRealQuery ask
        // again for an index it already requested, so a forced query goes out even right after an
        // identical one.
        if (updateHisInfo()) {
            if (!mHasAddHook) {
                // 如果没有注册Hook，则注册Hook
                addProcHook(new WiFiWukongHisRecdHook(getHookName(HIS_RECD_WIFI_WK_HOOK_NAME)));
            }
            mHasDelayTask = true;
            return startRealQuery();
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        // The hook is removed before the base class resets its variables, so no later event can
        // start a new query.
        removeProcHook(getHookName(HIS_RECD_WIFI_WK_HOOK_NAME));
        // 重置内部变量
        return super.stopQuery();
    }

    /**
     * Accepts a batch only when it starts no earlier than the index after the saved one. Example:
     * with 40 saved, a first index of 41 or more is accepted and 40 is rejected. After saving, it
     * calls startRealQuery, which re-enters the same monitor, to fetch the next batch or stop.
     */
    private void procWiFiWukongHisRecd() {
        if (null == mHisRecdInfo) {
            return;
        }

        synchronized (mHisRecdInfo) {
            int lastIndex = mCommDevDBHisHelper.getLastIndex();
            Log.History.d("proc his record info, %s,%d.", mHisRecdInfo, lastIndex);
            if (null == mHisRecdInfo || mHisRecdInfo.getFirstIndex() < lastIndex + 1) {
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
                return;
            }

            // 把新获取到的历史记录入数据库
            ClibWukongHisRecdItem[] hisRecds = mHisRecdInfo.takeDevHisItems();
            if (null != hisRecds && hisRecds.length > 0) {
                List<ClibWukongHisRecdItem> localHisRecdList = new ArrayList<>();
                lastIndex = mHisRecdInfo.getFirstIndex() - 1;

                for (int p = 0; p < hisRecds.length; p++) {
                    ClibWukongHisRecdItem item = hisRecds[p];
                    // Every item uses up an index, valid or not, so the last index moves past
                    // invalid ones too. For example, a first index of 41 with 3 items gives 41, 42
                    // and 43, and 43 is saved.
                    item.mIndex = ++lastIndex;
                    if (item.mValid) {
                    	localHisRecdList.add(item);
					}
                }

                // 保存新增的历史记录进入数据库
                mCommDevDBHisHelper.saveHisRecdItems(localHisRecdList);
                // 设置本地的索引
                mCommDevDBHisHelper.setLastIndex(lastIndex);

                Log.History.w("add new item to local databases,size = %d,lastIndex = %d.",localHisRecdList.size(),lastIndex);
                // 检查未完成的历史数据，如果有则继续查询
                startRealQuery();
            } else {
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
            }
        }
    }

    /** 历史记录事件Hook */
    private class WiFiWukongHisRecdHook extends ClibEventHook {
        /**
         * Registration happens when the hook is built: the device handle and the codes 1241 and
         * 1243 are passed to registerCareEvent.
         */
        private WiFiWukongHisRecdHook(String name) {
            super(name);
            registerCareEvent(mHandle, 1241, 1243);
        }

        @Override
        public boolean procEvent(int event, int handle, int sn) {
            // Both handled events first refresh the device and history info and check that the
            // event's handle belongs to this device; if any check fails, the event is reported as
            // not consumed. Event 1241 clears mHasDelayTask and queries again, and event 1242
            // stores the batch that arrived.
            switch (event) {
                case 1241:
                    if (updateDevInfo() && null != mBaseDev && mBaseDev.isCareHandle(handle) && updateHisInfo()) {
                        // 重置延时标志，以开始新查询
                        mHasDelayTask = false;
                        startRealQuery();
                        return true;
                    }
                    break;
                case 1242:
                    if (updateDevInfo() && null != mBaseDev && mBaseDev.isCareHandle(handle) && updateHisInfo()) {
                        procWiFiWukongHisRecd();
                        return true;
                    }
                    break;
               
                default:
                    break;
            }
            return false;
        }
    }
}
