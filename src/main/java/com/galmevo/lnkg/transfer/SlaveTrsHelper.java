/*
 * Records which master each slave device should sit under, in a local database with one row per
 * slave serial, and later rewrites the linkage custom rules so their trigger and action device
 * entries list the slave under that recorded master. checkCustomRuleSlaveTrs saves or updates a
 * row. checkLocalSlaveTrs is called repeatedly; it keeps the current community's rows whose
 * slave's present master matches the recorded one and hands them to a worker thread. That thread
 * edits each affected custom rule on the gateway and deletes all the handed rows once any edit
 * returns 0. The volatile mTaskFinish and mFinishTimestamp are shared with the worker thread and
 * decide when a new run may start.
 */
package com.galmevo.lnkg.transfer;

import android.os.SystemClock;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleIfCondition;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 从设备转移辅助类
 */
public final class SlaveTrsHelper {

    /**
     * Database file that holds the TransferItem rows; it is opened once in the private
     * constructor.
     */
    private static final String DB_NAME = "slave_transfer.db";
    /**
     * After a worker run finishes, checkLocalSlaveTrs waits this many milliseconds (10 000) before
     * starting another run.
     */
    private static final int DEX_NEXT_TASK_MS = 10 * 1000;
    /**
     * Minimum gap of 1000 ms between checks that get past the task gates; saveSlaveDevTrsItem
     * resets mLastCheckTimestamp to 0 so the next check after a save is not throttled.
     */
    private static final int MIN_CHECK_TIMESTAMP = 1000;

    private static volatile SlaveTrsHelper sHelper;

    /**
     * False while a worker thread is running; doFinish sets it back to true on that thread, hence
     * volatile.
     */
    private volatile boolean mTaskFinish = true;
    /**
     * Zero before the first run and while a run is in progress; with 0, curTime minus this is
     * large, so the wait at the finish gate passes.
     */
    private volatile long mFinishTimestamp = 0L;
    /**
     * Set by every save and cleared only when the database holds no rows for the community;
     * together with mLastCommunityId it lets checkLocalSlaveTrs skip the database read.
     */
    private boolean mHasUnHandleItems = false;
    private int mLastCommunityId = 0;
    private long mLastCheckTimestamp = 0L;
    private IDBStore mDbStore;

    private SlaveTrsHelper() {
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
    }

    /**
     * Double-checked locking: the volatile sHelper makes other threads see a fully constructed
     * instance.
     */
    public static SlaveTrsHelper getHelper() {
        if (sHelper == null) {
            synchronized (SlaveTrsHelper.class) {
                if (sHelper == null) {
                    sHelper = new SlaveTrsHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * Returns without saving when the old master id is unknown or the factory is not a
     * CmntyApiFactory; otherwise the row stores the current community id and the master's serial.
     */
    public void checkCustomRuleSlaveTrs(int oldMasterDevId, long slaveSn) {
        BaseDev oldMasterDev = UiShareData.sApiFactory.getDev(oldMasterDevId);
        if (oldMasterDev == null || !(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            return;
        }
        long oldMasterSn = oldMasterDev.getSn();
        int cmntyId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyId();
        saveSlaveDevTrsItem(cmntyId, oldMasterSn, slaveSn);
    }

    public void checkLocalSlaveTrs() {
        // 如果没有结束任务直接return
        if (!mTaskFinish) {
            Log.Tools.w("The slave trans task is not finished.");
            return;
        }

        // 任务结束后等待一段时间再开始下一次任务
        final long curTime = System.currentTimeMillis();
        // Example: a run finished at t=50 000 and a call at t=55 000 gives 5 000 < 10 000, so it
        // returns and waits.
        if (curTime - mFinishTimestamp < DEX_NEXT_TASK_MS) {
            Log.Tools.v("The task is finished, but waiting for result now.");
            return;
        }

        // 限制检测频率
        if ((curTime - mLastCheckTimestamp) < MIN_CHECK_TIMESTAMP) {
            return;
        }

        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            Log.Tools.e("The current api factory is not CmntyApiFactory.");
            return;
        }

        // 更新时间
        mLastCheckTimestamp = curTime;

        int myCommunityId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyId();
        // mLastCommunityId starts at 0, so the first call reads the database whenever the current
        // community id is nonzero.
        if (!mHasUnHandleItems && mLastCommunityId == myCommunityId) {
            return;    //网关id没变且无待处理条目
        }
        mLastCommunityId = myCommunityId;

        List<TransferItem> items = findAllTransferItems(myCommunityId);
        // Only an empty query clears the pending flag; the returns further down leave it set, so
        // later calls query again.
        if (SysUtils.Arrays.isEmpty(items)) {
            mHasUnHandleItems = false;
            return;
        }

        List<TransferItem> availableItems = new LinkedList<TransferItem>();
        // A row is kept only when the slave device is known, checkValid passes and the slave's
        // current master has the recorded master serial.
        for (TransferItem item : items) {
            BaseDev mySlaveDev = UiShareData.sApiFactory.getDev(item.slaveSn);
            if (mySlaveDev == null || !item.checkValid()) {
                continue;
            }

            Master myMaster = UiShareData.sApiFactory.tryGetMaster(mySlaveDev);
            if (myMaster == null || myMaster.getSn() != item.masterSn) {
                continue;
            }
            availableItems.add(item);
        }

        if (SysUtils.Arrays.isEmpty(availableItems)) {
            return;
        }
        prepareCheckCustomRuleSlaveTrs(availableItems);
    }

    private List<TransferItem> findAllTransferItems(int myCommunityId) {
        Selector selector = Selector.from(TransferItem.class)
                .expr("c_community_id", "=", myCommunityId);
        return mDbStore.findAll(selector);
    }

    /**
     * A row whose slave serial already exists is overwritten with the new community and master, so
     * there is at most one row per slave; the flag and the zeroed timestamp make the next check
     * read the database at once.
     */
    private void saveSlaveDevTrsItem(int cmntyId, long oldMasterSn, long slaveSn) {
        Selector selector = Selector.from(TransferItem.class)
                .expr("c_slave_sn", "=", slaveSn);
        TransferItem item = (TransferItem) mDbStore.findFirst(selector);
        if (item == null) {
            item = new TransferItem(cmntyId, oldMasterSn, slaveSn);
        } else {
            item.communityId = cmntyId;
            item.masterSn = oldMasterSn;
        }

        Log.Tools.d("add slave trans item to db : %s.", item);
        mDbStore.saveOrUpdate(item);
        mHasUnHandleItems = true;
        mLastCheckTimestamp = 0;
    }

    private void deleteSlaveItem(long slaveSn) {
        mDbStore.deleteAll(TransferItem.class, WhereBuilder.b("c_slave_sn", "=", slaveSn));
        Log.Tools.d("delete slave trans item from db, slave sn = %d.", slaveSn);
    }

    /**
     * The flags are set before execute so that a check arriving while the thread is starting
     * already sees a run in progress; doFinish records the time that starts the DEX_NEXT_TASK_MS
     * wait.
     */
    private void prepareCheckCustomRuleSlaveTrs(final List<TransferItem> items) {
        Log.Tools.i("start to handle device transfer : %s.", items);
        mTaskFinish = false;
        mFinishTimestamp = 0L;
        ThreadManager.getInstance().execute(new BaseThread() {
            @Override
            public void doTask() throws Exception {
                doCheckCustomRuleSlaveTrs(items);
            }

            @Override
            protected void doFinish() {
                super.doFinish();
                mTaskFinish = true;
                mFinishTimestamp = System.currentTimeMillis();
            }
        });
    }

    /**
     * Builds one list from all rules returned by getLnkgRules plus the LnkgSceneRule behind each
     * valid scene with a nonzero rule id; only LnkgCustomRule entries are then rewritten.
     */
    private void doCheckCustomRuleSlaveTrs(List<TransferItem> items) {
        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (SysUtils.Arrays.isEmpty(items) || cmntyInterface == null) {
            return;
        }

        // 生成所有需要进行解析的 Rule 列表
        List<LnkgRuleBase> lnkgRules = new LinkedList<LnkgRuleBase>();
        List<LnkgRuleBase> localRules = cmntyInterface.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(localRules)) {
            lnkgRules.addAll(localRules);
        }
        ClibLnkgScene[] scenes = cmntyInterface.getScenes();
        if (!SysUtils.Arrays.isEmpty(scenes)) {
            for (ClibLnkgScene scene : scenes) {
                if (scene == null || !scene.isValid() || scene.getRuleId() == 0) {
                    continue;
                }
                LnkgRuleBase lnkgRule = cmntyInterface.getLnkgRule(scene.getRuleId());
                if (lnkgRule instanceof LnkgSceneRule) {    // 只需要情景
                    lnkgRules.add(lnkgRule);
                }
            }
        }
        if (SysUtils.Arrays.isEmpty(lnkgRules)) {
            return;
        }

        // A single successful rule edit deletes every row handed to this run.
        boolean deleteAllItems = false;
        boolean modifyRule;
        for (LnkgRuleBase rule : lnkgRules) {
            // Reset for each rule so that only that rule's own changes trigger an edit.
            modifyRule = false;
            if (rule instanceof LnkgCustomRule) {
                // 涉及辅控自定义规则的情景和自动化
                LnkgCustomRule customRule = (LnkgCustomRule) rule;

                // 自定义规则的触发部分
                LnkgRuleIfCondition ifConditions = customRule.getIfConditions();
                if (ifConditions != null) {
                    ArrayList<LnkgRuleTrigDev> trigDevs = ifConditions.getTriggers();
                    if (!SysUtils.Arrays.isEmpty(trigDevs)) {
                        for (LnkgRuleTrigDev trigDev : trigDevs) {
                            for (TransferItem item : items) {
                                if (!trigDev.containSlaveSn(item.slaveSn)) {
                                    continue;
                                }
                                boolean isRuleModified = handleCustomItemDevSn(item, trigDev);
                                // Sticky OR: once true it stays true, and handleCustomItemDevSn
                                // still runs for every matching row because the call is evaluated
                                // before the assignment.
                                modifyRule = modifyRule ? true : isRuleModified;
                            }
                        }
                    }
                }

                // 自定义规则的执行部分
                ArrayList<LnkgRuleAction> execActions = customRule.getThenActions();
                if (!SysUtils.Arrays.isEmpty(execActions)) {
                    for (LnkgRuleAction action : execActions) {
                        // Only LnkgRuleExecDev actions carry device serials here; other action
                        // types are skipped.
                        if (!(action instanceof LnkgRuleExecDev)) {
                            continue;
                        }
                        LnkgRuleExecDev execDev = (LnkgRuleExecDev) action;
                        for (TransferItem item : items) {
                            if (!execDev.containSlaveSn(item.slaveSn)) {
                                continue;
                            }
                            boolean isRuleModified = handleCustomItemDevSn(item, execDev);
                            modifyRule = modifyRule ? true : isRuleModified;
                        }
                    }
                }

                // 如果自定义规则有变化，则向网关中同步、修订 rule
                if (modifyRule) {
                    String json = customRule.toJson();
                    // The whole rule is serialized and sent under its rule id; a return value of 0
                    // is treated as success.
                    int ret = cmntyInterface.editLnkgRule(customRule.getRuleId(), json);
                    Log.Activity.i("handle device transfer,modify custom rule ret = %d, "
                            + "rule id = %d, json = %s.", ret, customRule.getRuleId(), json);
                    // Sleeps 500 ms on the worker thread after each edit, before moving to the
                    // next rule.
                    SystemClock.sleep(500);
                    if (ret == 0) {
                        deleteAllItems = true;
                    }
                }
            }
        }

        // 有规则修改成功后将所有items删除
        if (deleteAllItems) {
            // Rows are deleted by slave serial, which removes the single row kept for each slave.
            for (TransferItem item : items) {
                deleteSlaveItem(item.slaveSn);
            }
        }
    }

    /**
     * Walks the device's serial entries: the entry for the recorded master gets the slave added,
     * and any other entry holding the slave loses it and is dropped when left without slaves. A
     * new master/slave entry is added only if no entry for the recorded master exists and
     * something changed. Example: [{A: s1,s2}] with master B and slave s1 becomes [{A: s2},{B:
     * s1}] and returns true.
     */
    private boolean handleCustomItemDevSn(TransferItem item, LnkgRuleDev lnkgDev) {
        ArrayList<Object> snList = lnkgDev.getSn();
        if (SysUtils.Arrays.isEmpty(snList)) {
            return false;
        }

        boolean updateNow = false;
        boolean hasSetNewMaster = false;
        LnkgMcbSn mcbSn;
        Iterator<Object> iterator = snList.iterator();
        while (iterator.hasNext()) {
            Object smartLinkObj = iterator.next();
            // Entries that are not LnkgMcbSn are left untouched.
            if (!(smartLinkObj instanceof LnkgMcbSn)) {
                continue;
            }
            mcbSn = (LnkgMcbSn) smartLinkObj;
            if (mcbSn.getMasterSn() == item.masterSn) {
                hasSetNewMaster = true;
                // A change is counted here only when addSlaveSn reports one.
                boolean goodChange = mcbSn.addSlaveSn(item.slaveSn);
                updateNow = updateNow ? true : goodChange;
                Log.Activity.i("handle device transfer, add slave to exist master item.");
            } else if (mcbSn.containSn(mcbSn.getMasterSn(), item.slaveSn)) {
                // 从旧主设备的条目中移除该从设备
                mcbSn.removeSlaveSn(item.slaveSn);
                if (mcbSn.getSlaveNum() == 0) {
                    // Removal goes through the iterator, because removing from snList directly
                    // during the loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
                updateNow = true;
                Log.Activity.i("handle device transfer, remove old slave,"
                        + "old master sn  %d.", mcbSn.getMasterSn());
            }
        }

        // If nothing was removed and there is no master entry, updateNow stays false and nothing
        // is added.
        if (!hasSetNewMaster && updateNow) {
            lnkgDev.addSn(item.masterSn, item.slaveSn);
            Log.Activity.i("handle device transfer,create new LnkgMcbSn.");
        }
        return updateNow;
    }

}
