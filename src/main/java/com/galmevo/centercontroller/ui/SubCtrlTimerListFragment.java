/*
 * Timer list for one sub control board. initField reads the board ID from the extras. initDatas
 * finds the board through the parent controller and succeeds only when the board supports timers
 * and supplies both a timer interface and a UI parser. Edit requests open the sub board edit page
 * with the same ID.
 */
package com.galmevo.centercontroller.ui;

import com.galmevo.base.api.BaseDev;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.ui.CommTimerListFragment;

/**
 * 控制板子设备定时列表页面
 *
 */
public class SubCtrlTimerListFragment extends CommTimerListFragment {

    /** 透传的子控制板ID */
    private byte mId;

    @Override
    protected void initField() {
        super.initField();
        mId = mExtra.getByte(SubCtrlTabFragment.KEY_SUB_CTRL_ID, (byte) 0);
    }

    @Override
    protected boolean initDatas() {
        boolean ret = false;

        BaseDev pCtrl = getBaseDev();
        // 根据子控制板ID进行查找
        if (pCtrl instanceof AbsAcCtrlDev) {
            mBaseDev = ((AbsAcCtrlDev) pCtrl).getSubCtrlDevById(mId);
        }

        if (!(mBaseDev instanceof AbsSubCtrlDev)) {
            return ret;
        }

        // 确认设备是否有定时功能
        if (!(mBaseDev instanceof TimerDev)) {
            return ret;
        }

        // 获取逻辑代理对象
        mTimerInterface = ((TimerDev) mBaseDev).getTimerInterface();

        // 获取UI解析器
        mUiParser = ((TimerDev) mBaseDev).getTimerParser();

        return mTimerInterface != null && mUiParser != null;
    }

    @Override
    protected void gotoTimerEditPage(int style, short id) {
        // Passes mId along so the edit page finds the same sub board as this list.
        SubCtrlTimerEditFragment.showThisPage(this, mHandle, getStyle(), style, id, mId);
    }

}
