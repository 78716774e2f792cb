/*
 * Deprecated per-device history UI for TmG records: the constructor checks the handle, stored
 * records come from mDBHisHelper, and native device events arrive through a hook. startForceQuery
 * must update the summary before a hook is registered on the shared dispatcher's
 * wukit_ue_proc_thread proc. startSingleQuery does this only while no hook is registered, and
 * stopQuery removes the hook. When the hook sees event 2401 or 2403 for this handle, JNI refills
 * mTmGMaxInfo or mTmGDataInfo in place, and the refreshed items are then walked. mHasAddHook is
 * the shared state that keeps adding and removing paired.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGDataInfo;
import com.galmevo.history.data.ClibTmGDataItem;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxInfo;
import com.galmevo.history.data.ClibTmGMaxItem;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TmGMcbHisRecdUiImpl extends BaseHisRecdTmGCurveUI {

    /**
     * Prefix for the hook name; getHookName appends the handle, so handle 7 gives
     * history_record_tmg_mcb_hook_7 and each device gets its own hook.
     */
    private static final String HIS_RECD_TMG_MCB_HOOK_NAME = "history_record_tmg_mcb_hook_";
    /**
     * Reused buffer that updateTmGMaxInfo has JNI fill in place; procTmGMaxInfo reads it
     * afterwards.
     */
    private ClibTmGMaxInfo mTmGMaxInfo = new ClibTmGMaxInfo();
    /**
     * Reused buffer that updateTmGDataInfo has JNI fill in place; procTmGDataInfo reads it
     * afterwards.
     */
    private ClibTmGDataInfo mTmGDataInfo = new ClibTmGDataInfo();
    /**
     * Maps a record type to an index, filled lazily from the newest stored item of that type, or 0
     * when none is stored.
     */
    private SparseIntArray mTypeIndexMap = new SparseIntArray();
    private HisRecdCurveDBHelper mDBHisHelper = null;
    /**
     * True between a successful addProcHook and a successful removeProcHook; it stops a second
     * hook being added and makes removal a no-op when none was added.
     */
    private boolean mHasAddHook = false;

    public TmGMcbHisRecdUiImpl(int handle) {
        super(handle);
        // Rejects a handle for which updateDevInfo finds no device, so a built instance always
        // started with device info loaded.
        if (!updateDevInfo()) {
            throw new IllegalArgumentException("The handle is invalid,not find Dev Or " +
                    "HistoryRecordDev" +
                    ".handle = " + handle);
        }

    }

    @Override
    public boolean setSaveCount(int value) {
        boolean ret = false;
        // Zero or negative counts are rejected with false and leave the helper untouched.
        if (value > 0) {
            mDBHisHelper.setMaxSaveCount(value);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean startForceQuery() {
        // The hook is added only after the summary update succeeds; a failed update returns false
        // with nothing registered.
        if (updateHisRecdSummary()) {
            if (!mHasAddHook) {
                addProcHook(new TmGMcbHisRecdHook(getHookName(HIS_RECD_TMG_MCB_HOOK_NAME)));
            }
            return startRealQuery();
        }
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        // Returns false while a hook is registered, so a query already running is not started
        // again.
        return !mHasAddHook ? startForceQuery() : false;
    }

    @Override
    public boolean stopQuery() {
        // Returns true even when no hook was registered or the proc was not found.
        removeProcHook(getHookName(HIS_RECD_TMG_MCB_HOOK_NAME));
        return true;
    }

    @Override
    public int getUnReadCount() {
        return 0;
    }

    @Override
    public boolean clearUnReadCount() {
        return false;
    }

    @Override
    public boolean setQueryCount(int count) {
        return false;
    }

    private int getLastIndex(int type) {
        int lastIndex = mTypeIndexMap.get(type, -1);
        if (lastIndex == -1) {
            ClibTmGHisRecdItem item = getLastHisItem(type);
            if (item != null) {
                mTypeIndexMap.append(type, item.mIndex);
            } else {
                mTypeIndexMap.append(type, 0);
            }
        }
        return lastIndex;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int type) {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems(type);
        // A null result from the helper becomes an empty list, so callers never get null.
        if (list == null) {
            list = new ArrayList<>(1);
        }
        return list;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int type) {
        return mDBHisHelper.queryNewestItem(type);
    }

    @Override
    public boolean clearHisItems(int type) {
        return mDBHisHelper.deleteAll(type);
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems();
        // Same null-to-empty rule as the typed overload.
        if (list == null) {
            list = new ArrayList<>(1);
        }
        return list;
    }

    @Override
    public boolean clearHisItems() {
        return mDBHisHelper.deleteAll();
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        return mDBHisHelper.queryNewestItem();
    }

    private boolean updateHisRecdSummary() {
        return false;
    }

    private boolean startRealQuery() {
        return false;
    }

    private void procTmGMaxInfo() {
        // Nothing to do when JNI left no items in the max info.
        if (mTmGMaxInfo == null || !mTmGMaxInfo.existTmGMax()) {
            return;
        }

        for (ClibTmGMaxItem item : mTmGMaxInfo.mItems) {
            List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems(item.mType);
            if (list == null || list.isEmpty()) {
                continue;
            }

            // Takes the first stored item as the highest index and the last as the lowest, so it
            // relies on the helper returning items in descending index order.
            int maxIndex = list.get(0).mIndex;
            int minIndex = list.get(list.size() - 1).mIndex;
            if (maxIndex == item.mMaxIndex) {
                int cnt = maxIndex - minIndex + 1;
            }
        }

    }

    private void procTmGDataInfo() {
        if (mTmGDataInfo == null || !mTmGDataInfo.existTmGData()) {
            return;
        }

        for (ClibTmGDataItem item : mTmGDataInfo.mItems) {
        }
    }

    /**
     * Event hook bound to this instance's mHandle; procEvent returns true only for an event it
     * actually handled.
     */
    private class TmGMcbHisRecdHook extends ClibEventHook {

        private TmGMcbHisRecdHook(String hookName) {
            super(hookName);

            // Ranges are half-open, so only events 1294 and 2401 to 2404 reach procEvent.
            registerCareEvent(mHandle
                    , 1294
                    , 1295
            );

            registerCareEvent(mHandle
                    , 2401
                    , 2405
            );
        }

        @Override
        public boolean procEvent(int event, int handle, int errno) {
            boolean ret = false;
            // Each case first refreshes device info and checks that mBaseDev cares about mHandle,
            // so events for other devices are ignored; 2402 and 2404 have no case and return
            // false.
            switch (event) {

                case 1294:
                    if (updateDevInfo() && mBaseDev != null
                            && mBaseDev.isCareHandle(mHandle)
                            && updateHisRecdSummary()) {
                        startRealQuery();
                        ret = true;
                    }

                    break;
                // Max info is processed only after JNI refilled mTmGMaxInfo successfully; case
                // 2403 follows the same pattern for data info.
                case 2401:
                    if (updateDevInfo() && mBaseDev != null
                            && mBaseDev.isCareHandle(mHandle)
                            && updateTmGMaxInfo()) {
                        ret = true;
                        procTmGMaxInfo();
                    }
                    break;

                case 2403:
                    if (updateDevInfo() && mBaseDev != null
                            && mBaseDev.isCareHandle(mHandle)
                            && updateTmGDataInfo()) {
                        ret = true;
                        procTmGDataInfo();
                    }
                    break;

            }
            return ret;
        }
    }

    private String getHookName(String base) {
        return base + mHandle;
    }

    private boolean addProcHook(@NonNull ClibEventHook hook) {
        boolean ret = false;
        if (!mHasAddHook) {
            // Any hook already registered under the same name is removed before adding, so
            // repeated adds do not stack hooks with one name.
            BaseClibEventProc ue = ShareData.sClibEventDispatcher
                    .findProc("wukit_ue_proc_thread");
            // If the proc is not found, nothing is registered and mHasAddHook stays false.
            if (ue != null) {
                ue.removeEventHook(hook.name());
                ue.addEventHook(hook);
                ret = true;
                mHasAddHook = true;
            }
        }
        return ret;
    }

    private boolean removeProcHook(@NonNull String hookName) {
        boolean ret = false;
        if (mHasAddHook) {
            BaseClibEventProc ue = ShareData.sClibEventDispatcher
                    .findProc("wukit_ue_proc_thread");
            // The flag is cleared only when the proc was found, so a later call can retry.
            if (ue != null) {
                ue.removeEventHook(hookName);
                mHasAddHook = false;
                ret = true;
            }
        }
        return ret;
    }

    private boolean updateTmGMaxInfo() {
        // JNI fills mTmGMaxInfo in place, given its JNI class name; the native result is mapped
        // through KitRs.clibRsMap and only 0 counts as success.
        int ret = HistoryRecordModule.jniUpdateTmGMaxInfo(mHandle
                , JniUtil.toJniClassName(ClibTmGMaxInfo.class)
                , mTmGMaxInfo);
        return KitRs.clibRsMap(ret) == 0;
    }

    private boolean updateTmGDataInfo() {
        // Same contract as updateTmGMaxInfo, applied to mTmGDataInfo.
        int ret = HistoryRecordModule.jniUpdateTmGDataInfo(mHandle
                , JniUtil.toJniClassName(ClibTmGDataInfo.class)
                , mTmGDataInfo);
        return KitRs.clibRsMap(ret) == 0;
    }

}
