/*
 * Picks one history implementation when constructed and forwards every public call to it:
 * NewMcbHisRecdUIImpl when mcbNew is true, CommMcbHisRecdUIImpl otherwise. The agent does no
 * querying of its own. Its history refresh returns false and its delay scheduling does nothing, so
 * any polling or timers run inside the chosen implementation.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.api.SuperHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;

import java.util.List;

/**
 * <P>历史记录代理, 根据设备选择新版或通用的历史记录实现, 并转发所有调用</P>
 */
public class McbHisRecdAgentUIImpl extends SuperHisRecdUI<ClibMcbHisRecdItem> {

    private BaseHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    public McbHisRecdAgentUIImpl(int handle, boolean mcbNew) {
        super(handle);

        // The choice is fixed at construction, so switching to the other implementation needs a
        // new agent.
        if (mcbNew) {
            this.mHisRecdUI = new NewMcbHisRecdUIImpl(handle);
        } else {
            this.mHisRecdUI = new CommMcbHisRecdUIImpl(handle);
        }
    }

    @Override
    protected boolean updateHisInfo() {
        // Always reports failure; history refresh belongs to the wrapped object.
        return false;
    }

    /**
     * Empty, so the agent never schedules a delay task of its own.
     */
    @Override
    protected void startDelayTask(long delay) {

    }

    @Override
    protected void doDelayTask() {
        super.doDelayTask();
    }

    @Override
    public List<ClibMcbHisRecdItem> getAllHisItems() {
        return mHisRecdUI.getAllHisItems();
    }

    @Override
    public boolean clearHisItems() {
        return mHisRecdUI.clearHisItems();
    }

    @Override
    public boolean setSaveCount(int maxCount) {
        return mHisRecdUI.setSaveCount(maxCount);
    }

    @Override
    public boolean setQueryCount(int maxCount) {
        return mHisRecdUI.setQueryCount(maxCount);
    }

    @Override
    public ClibMcbHisRecdItem getLastHisItem() {
        return mHisRecdUI.getLastHisItem();
    }

    @Override
    public int getUnReadCount() {
        return mHisRecdUI.getUnReadCount();
    }

    @Override
    public boolean clearUnReadCount() {
        return mHisRecdUI.clearUnReadCount();
    }

    @Override
    public boolean stopQuery() {
        return mHisRecdUI.stopQuery();
    }

    @Override
    public boolean startForceQuery() {
        return mHisRecdUI.startForceQuery();
    }

    @Override
    public boolean startSingleQuery() {
        return mHisRecdUI.startSingleQuery();
    }
}
