/*
 * Shared base for history record UIs. It combines a CommDevDBHisHelper as the local store, a
 * BaseHisRecdInfo summary refreshed from native code, and a Handler timer. Subclasses assign
 * mHisRecdInfo and call updateHisInfo before reading its indexes; unread counts compare the
 * device's newest index with the stored last-read index. One delayed Runnable drives repeated
 * queries: startDelayTask arms it, doDelayTask sets mHasDelayTask, and subclasses override
 * doDelayTask to send the next query. Event hooks are attached to the dispatcher's
 * wukit_ue_proc_thread processor, and mHasAddHook allows only one at a time.
 */
package com.galmevo.history.api;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.storage.CommDevDBHisHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperHisRecdUI<T extends BaseHisRecdItem> implements IHisRecdUI<T> {

    /**
     * Default delay, also used when startDelayTask is given a negative time.
     */
    protected static final int DELAY_TASK_MS = 10000;

    protected CommDevDBHisHelper<T> mCommDevDBHisHelper = null;
    protected boolean mHasAddHook = false;
    protected int mHandle = 0;
    /**
     * Upper bound on records per query; setQueryCount replaces it, and the linkage subclass sets
     * 50.
     */
    protected int mMaxQueryCount = 0x7fff;
    protected BaseHisRecdInfo<T> mHisRecdInfo = null;
    /**
     * Start index of the last query sent; initialised from the helper's stored last index.
     */
    protected int mLastQueryIndex = 0;
    /**
     * True only from the moment the timer fires until the next startDelayTask or stopQuery; the
     * linkage subclass passes it on as its force flag.
     */
    protected boolean mHasDelayTask = false;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the delayed task
     * runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mDelayTask = new Runnable() {
        @Override
        public void run() {
            doDelayTask();
        }
    };

    /**
     * 开启一个延迟任务，延迟ms_time后，由 runnable 对象运行
     */
    protected void startDelayTask(long ms_time) {
        // A negative delay falls back to DELAY_TASK_MS; zero is kept and posts the task to run as
        // soon as possible.
        long time = ms_time < 0 ? DELAY_TASK_MS : ms_time;
        // Clearing first keeps at most one pending run.
        removeDelayTask();
        mHandler.postDelayed(mDelayTask, time);
        // A freshly armed timer is not treated as having fired.
        mHasDelayTask = false;
    }

    /**
     * 移除延迟任务
     */
    protected void removeDelayTask() {
        // A null token removes every callback and message on this Handler, not only mDelayTask.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void doDelayTask() {
        mHasDelayTask = true;
    }

    public SuperHisRecdUI(int handle) {
        this.mHandle = handle;
    }

    public SuperHisRecdUI(int handle, Class<T> clazz, long dbHisHelperId) {
        this(handle);
        initDBHelper(clazz, dbHisHelperId);
    }

    void initDBHelper(Class<T> clazz, long dbHisHelperId) {
        if (mCommDevDBHisHelper == null) {
            mCommDevDBHisHelper = new CommDevDBHisHelper<>(ShareData.sAppContext, clazz, dbHisHelperId);
            // Only the first call creates the helper, so later calls keep the existing helper and
            // mLastQueryIndex.
            mLastQueryIndex = mCommDevDBHisHelper.getLastIndex();
        }
    }

    @Override
    public List<T> getAllHisItems() {
        List<T> items = mCommDevDBHisHelper.queryAllHisItems();
        // Callers always get a list, empty when the store returns null.
        if (items == null) {
            return new ArrayList<>();
        }
        return items;
    }

    @Override
    public boolean clearHisItems() {
        return mCommDevDBHisHelper.deleteAll();
    }

    @Override
    public boolean setSaveCount(int saveCount) {
        mCommDevDBHisHelper.setMaxSaveCount(saveCount);
        return true;
    }

    @Override
    public boolean setQueryCount(int queryCount) {
        mMaxQueryCount = queryCount;
        return true;
    }

    @Override
    public T getLastHisItem() {
        return mCommDevDBHisHelper.queryNewestHisItem();
    }

    @Override
    public int getUnReadCount() {
        int count = 0;
        if(updateHisInfo()) {
            // For example, current 120 and last read 100 give 20; the result is capped at
            // getMaxCount, and a failed update or a negative difference gives 0.
            count = mHisRecdInfo.getCurrentIndex() - mCommDevDBHisHelper.getLastReadIndex();
            if(count > mHisRecdInfo.getMaxCount()){
                return mHisRecdInfo.getMaxCount();
            }
        }
        return count < 0 ? 0 : count;
    }

    @Override
    public boolean clearUnReadCount() {
        if(updateHisInfo()) {
            // Marks everything up to the device's newest index as read; if the update fails, the
            // store is left untouched.
            mCommDevDBHisHelper.setLastReadIndex(mHisRecdInfo.getCurrentIndex());
            return true;
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        mHasDelayTask = false;
        removeDelayTask();
        return true;
    }

    /**
     * 更新指定类型的历史操作信息.
     * @return 返回 true 表示更新成功, 否则返回false.
     */
    protected boolean updateHisInfo() {
        boolean result = false;
        if (mHisRecdInfo != null) {
            // Locks the info object, the same lock the subclass's query and event code take, so
            // its fields are not read while they are being updated.
            synchronized (mHisRecdInfo) {
                // The native call gets the handle, the data type ordinal and the JNI class name;
                // the mapped result counts as success only when it equals 0.
                int rs = KitRs.clibRsMap(HistoryRecordModule.jniUpdateHisRecdInfo(mHandle,
                        mHisRecdInfo.getDataType().ordinal(), JniUtil.toJniClassName(
                            mHisRecdInfo.getClass()), mHisRecdInfo));
                Log.History.i("try to update history record info : %s, ret = %d.", mHisRecdInfo, rs);
                result = rs == 0;
            }
        }
        return result;
    }

    protected String getHookName(String hookName) {
        // Appending the handle gives each handle its own hook name.
        return hookName + mHandle;
    }

    protected boolean addProcHook(@NonNull ClibEventHook hook) {
        // Only one hook per instance; further calls return false until removeProcHook succeeds.
        if (mHasAddHook) {
            return false;
        }
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (null != proc) {
            // Removing any hook with the same name first prevents a duplicate registration.
            proc.removeEventHook(hook.name());
            proc.addEventHook(hook);
            mHasAddHook = true;
            return true;
        }
        return false;
    }

    protected boolean removeProcHook(@NonNull String hookName) {
        // When nothing was added, returns false without contacting the dispatcher.
        if (!mHasAddHook) {
            return false;
        }
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (null != proc) {
            proc.removeEventHook(hookName);
            mHasAddHook = false;
            return true;
        }
        return false;
    }

}
