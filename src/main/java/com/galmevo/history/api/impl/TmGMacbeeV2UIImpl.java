/*
 * Keeps the typed history of one sub-device in the curve database built for its serial.
 * startForceQuery installs an event hook, then asks the device library for up to mMaxQueryCount
 * records of each supported item type, starting at the newest stored index of that type. When
 * event 1291 comes from a handle the device cares about, the hook fills the shared mRecdInfo type
 * by type and saves only the newer records. The readers only touch the database: the untyped
 * getAllHisItems and getLastHisItem keep to the record types, while the typed overloads accept any
 * type. stopQuery calls jniMacbeeV2HistoryShow with false for each type and removes the hook.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMcbHisRecdInfo;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed history of a protocol V2 sub-device (records and daily figures). Each supported item type
 * is asked for the records after its newest stored index; event 1291 says new records are there,
 * and they are kept by type in the curve database.
 */
public class TmGMacbeeV2UIImpl extends BaseHisRecdTmGCurveUI {
    /**
     * The handle is appended to this prefix to name the hook, and addProcHook removes any hook
     * with that name before adding its own, so a second instance for the same handle replaces the
     * first one's hook.
     */
    private static final String HIS_RECD_TMG_MACBEE_V2_HOOK_NAME = "history_record_tmg_macbee_v2_hook_";
    /**
     * Used as the count of every request until setQueryCount sets another positive value.
     */
    private static final int DEF_QUERY_COUNT = 200;

    private final HisRecdCurveDBHelper mDBHisHelper;
    /**
     * One info object is refilled for every type and every event; procTypeRecds locks on it so
     * that two fills and reads cannot interleave.
     */
    private final ClibTmGMcbHisRecdInfo mRecdInfo = new ClibTmGMcbHisRecdInfo();
    private final TmGMacbeeV2Hook mHook;
    /**
     * Used by startSingleQuery as the "fetch running" mark; it only becomes true when the event
     * processor was found.
     */
    private boolean mHasAddHook = false;
    private int mMaxQueryCount = DEF_QUERY_COUNT;

    /**
     * @throws IllegalArgumentException when the handle names no device with typed history
     */
    public TmGMacbeeV2UIImpl(int handle) {
        super(handle);
        // The object is only built for a device that updateDevInfo accepts, and the serial on the
        // next line is read from mBaseDev.
        if (!updateDevInfo()) {
            throw new IllegalArgumentException("not a typed history device, handle = " + handle);
        }
        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());
        mRecdInfo.setHandle(handle);
        mRecdInfo.setDataType(HisRecdDataType.MACBEE_V2);
        mHook = new TmGMacbeeV2Hook(HIS_RECD_TMG_MACBEE_V2_HOOK_NAME + handle);
    }

    @Override
    public boolean startSingleQuery() {
        // Returns false without querying while the hook is installed. If addProcHook could not
        // find the processor, the flag stays false and the next call queries again.
        return !mHasAddHook && startForceQuery();
    }

    @Override
    public boolean startForceQuery() {
        // The hook goes in before any request is sent, so an event answering a request finds it.
        addProcHook();
        boolean ok = true;
        for (byte type : mTmGHisRecdDev.getSupportItemTypes()) {
            ClibTmGHisRecdItem newest = mDBHisHelper.queryNewestItem(type);
            // With no stored item the request starts at index 0. If the newest stored index is 57,
            // the request starts at 57, and procTypeRecds later keeps only indexes above 57.
            int index = newest != null ? newest.mIndex : 0;
            int rs = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, index,
                    mMaxQueryCount, HisReqQueryType.MACBEE_V2.ordinal(), type));
            HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle, type, true);
            Log.History.i("query macbee v2 typed history, type = %d, index = %d, rs = %d.", type, index, rs);
            // One failure makes the result false, but the loop still queries the remaining types:
            // results 0, -5 and 0 give false with all three requests sent. A device with no
            // supported types gives true.
            ok &= rs == 0;
        }
        return ok;
    }

    @Override
    public boolean stopQuery() {
        if (mTmGHisRecdDev != null) {
            for (byte type : mTmGHisRecdDev.getSupportItemTypes()) {
                HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle, type, false);
            }
        }
        // If the processor is found, this clears mHasAddHook, so startSingleQuery can query again.
        removeProcHook();
        return true;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        List<ClibTmGHisRecdItem> all = mDBHisHelper.queryAllItems();
        List<ClibTmGHisRecdItem> list = new ArrayList<>();
        // A null result from the helper yields an empty list, so callers never get null.
        if (all != null) {
            List<Byte> recdTypes = getRecdTypes();
            for (ClibTmGHisRecdItem item : all) {
                // The cast makes the value box to Byte. List.contains compares with equals, and an
                // Integer never equals a Byte. Items of the curve-figure types are dropped here.
                if (recdTypes.contains((byte) item.mHisRecdType)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int type) {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems(type);
        return list != null ? list : new ArrayList<ClibTmGHisRecdItem>(1);
    }

    @Override
    public boolean clearHisItems() {
        return mDBHisHelper.deleteAll();
    }

    @Override
    public boolean clearHisItems(int type) {
        return mDBHisHelper.deleteAll(type);
    }

    @Override
    public boolean setSaveCount(int saveCount) {
        // Zero or negative counts are refused and the helper's limit stays as it was.
        if (saveCount > 0) {
            mDBHisHelper.setMaxSaveCount(saveCount);
            return true;
        }
        return false;
    }

    @Override
    public boolean setQueryCount(int queryCount) {
        if (queryCount > 0) {
            mMaxQueryCount = queryCount;
            return true;
        }
        return false;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        return mDBHisHelper.queryNewestItem(getRecdTypes());
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int type) {
        return mDBHisHelper.queryNewestItem(type);
    }

    @Override
    public int getUnReadCount() {
        return mDBHisHelper.getUnReadCount();
    }

    @Override
    public boolean clearUnReadCount() {
        // Marks everything read up to the newest item of any type, curve figures included. With
        // nothing stored it returns false and the unread count is left as it is.
        ClibTmGHisRecdItem item = mDBHisHelper.queryNewestItem();
        if (item != null) {
            mDBHisHelper.setLastTimeStamp(item.mTimeStamp);
            return true;
        }
        return false;
    }

    /**
     * The types shown as history records; the others are figures for curves.
     */
    private List<Byte> getRecdTypes() {
        // Empty when there is no device info or the device names no record types; never null.
        List<Byte> types = new ArrayList<>();
        if (mTmGHisRecdDev != null && mTmGHisRecdDev.getHisRecdItemTypes() != null) {
            for (byte type : mTmGHisRecdDev.getHisRecdItemTypes()) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * Takes the records of one type from the device library and stores those newer than the newest
     * stored one of that type.
     */
    private void procTypeRecds(byte type) {
        synchronized (mRecdInfo) {
            // Cleared first so that a fill that leaves mItems untouched cannot store the previous
            // type's items again under this type.
            mRecdInfo.mItems = null;
            int rs = KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmgMcbHisRecdInfo(mHandle, type,
                    JniUtil.toJniClassName(ClibTmGMcbHisRecdInfo.class), mRecdInfo));
            // A failed fill stores nothing for this type.
            if (rs != 0) {
                return;
            }
            ClibTmGHisRecdItem newest = mDBHisHelper.queryNewestItem(type);
            // The newest index is read again at processing time, so records saved by an earlier
            // event are skipped. If it is 57 and the device returns 55 to 60, only 58, 59 and 60
            // pass.
            int lastIndex = newest != null ? newest.mIndex : 0;
            List<ClibTmGHisRecdItem> items = new ArrayList<>();
            for (ClibTmGHisRecdItem item : mRecdInfo.takeDevHisItems()) {
                // Null entries, entries not marked valid, timestamps of zero or less, and indexes
                // not above the stored one are all skipped.
                if (item != null && item.mValid && item.mTimeStamp > 0 && item.mIndex > lastIndex) {
                    items.add(item);
                }
            }
            if (!items.isEmpty() && mDBHisHelper.saveAllItems(items)) {
                Log.History.w("add %d typed items of type %d.", items.size(), type);
            }
        }
    }

    private void addProcHook() {
        if (mHasAddHook) {
            return;
        }
        // If this processor is not found, nothing is added and the flag stays false.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) {
            // Removing by name first keeps the same hook from being registered twice.
            proc.removeEventHook(mHook.name());
            proc.addEventHook(mHook);
            mHasAddHook = true;
        }
    }

    private void removeProcHook() {
        if (!mHasAddHook) {
            return;
        }
        // If the processor is not found, the flag stays true and startSingleQuery keeps refusing.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) {
            proc.removeEventHook(mHook.name());
            mHasAddHook = false;
        }
    }

    private class TmGMacbeeV2Hook extends ClibEventHook {

        private TmGMacbeeV2Hook(@NonNull String name) {
            super(name);
            // Both events are registered for mHandle, but procEvent acts only on 1291.
            registerCareEvent(mHandle, 1291, 1292);
        }

        @Override
        public boolean procEvent(int event, int srcHandle, int param) {
            // updateDevInfo runs before mBaseDev is used, so the care check sees fresh device
            // info. Any other event, a failed update or a handle the device does not care about
            // returns false.
            if (event != 1291 || !updateDevInfo() || !mBaseDev.isCareHandle(srcHandle)) {
                return false;
            }
            // The event carries no type that is read here, so every supported type is fetched
            // again. Already stored indexes are dropped by procTypeRecds.
            for (byte type : mTmGHisRecdDev.getSupportItemTypes()) {
                procTypeRecds(type);
            }
            return true;
        }
    }
}
