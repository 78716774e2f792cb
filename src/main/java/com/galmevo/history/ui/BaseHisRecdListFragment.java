/*
 * Works like the non-list history base fragment, but on a list base class. Resume forces a query,
 * arms stop-on-pause and tells same-level pages to stand down. A stop message from a different
 * class disarms this page, and an armed page stops the query and clears the unread count on pause.
 * It also reads the custom-background flag from the launch extras for subclasses.
 */
package com.galmevo.history.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.wukit.tools.Log;

/**
 * 历史记录抽象Fragment
 *
 */
public abstract class BaseHisRecdListFragment<T extends BaseHisRecdItem> extends BaseListFragment {
    private static final String MSG_ACT_HIS_RECD_STOP = "his_recd_stop";

    public static final String KEY_USE_CUSTOM_BG = "k.hrl.use_custom";

    private boolean mAllowStopHisRecd = false;
    protected IHisRecdUI<T> mHisRecdUI = null;
    protected IHisRecdParser<T> mHisRecdParser = null;
    protected boolean mUseCustomBg = false;

    @Override
    protected void initField() {
        // Read once from the launch extras; subclasses use it to choose between immersive title
        // and plain layout, and to decide on padding.
        mUseCustomBg = mExtra.getBoolean(KEY_USE_CUSTOM_BG);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 设置强制发起查询
        if (null != mHisRecdUI) {
            mHisRecdUI.startForceQuery();
            // 允许暂停时停止查询，并通知同级页面
            mAllowStopHisRecd = true;
            Message msg = buildSameLevelMessage();
            msg.mAction = MSG_ACT_HIS_RECD_STOP;
            sendLocalMessage(msg);
        }
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        if (MSG_ACT_HIS_RECD_STOP.equals(msg.mAction)) {
            // 如果不是自己发的消息，则暂停时不再停止历史记录查询
            if (!msg.isFromClazz(this.getClass())) {
                mAllowStopHisRecd = false;
                return true;
            }
        }

        return super.handleLocalMessage(msg);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // 结束历史记录查询
        if (null != mHisRecdUI && mAllowStopHisRecd) {
            mHisRecdUI.stopQuery();
            mHisRecdUI.clearUnReadCount();
            Log.History.i("stop the history.....");
        }
    }
}
