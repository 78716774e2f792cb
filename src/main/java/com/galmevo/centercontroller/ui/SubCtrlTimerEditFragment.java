/*
 * Timer edit page for a sub control board, opened through showThisPage with the board ID in the
 * extras. initField reads the ID back. initDatas finds the board through the parent controller,
 * requires timer support and fetches the board's timer interfaces. It then prepares mClibTimer, a
 * clone of a newly generated timer or of an existing one, and the inherited edit page works on
 * that clone.
 */
package com.galmevo.centercontroller.ui;

import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.ui.CommTimerEditFragment;
import com.galmevo.wukit.tools.Log;

public class SubCtrlTimerEditFragment extends CommTimerEditFragment {

    /** 子控制板ID */
    private byte mId;

    /**
     * 打开指定定时显示编辑页面
     *
     * @param fragment  fragment
     * @param handle    设备handle
     * @param type      页面样式
     * @param style     要新建的定时器类型，当定时器为新定时器时需要
     * @param id        要编辑的定时器ID，当定时器为已存在时需要
     * @param catId     要显示的子控制板ID
     */
    public static void showThisPage(BaseFragment fragment, int handle, byte type, int style,
                                    short id, byte catId) {
        Bundle bundle = new Bundle();
        // The sub board ID travels under the same key the tab page uses, and initField reads it
        // back.
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("bf.k.style", type);
        bundle.putInt("tf.k.timer.style", style);
        bundle.putShort("tf.k.timer.id", id);
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte(SubCtrlTabFragment.KEY_SUB_CTRL_ID, catId);
        SimpleActivity.startFragment(fragment.getContext(),
                SubCtrlTimerEditFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        super.initField();
        mId = mExtra.getByte(SubCtrlTabFragment.KEY_SUB_CTRL_ID, (byte) 0);
    }

    @Override
    protected boolean initDatas() {
        boolean ret = false;

        BaseDev pCtrl = getBaseDev();
        // 先获取到指定的控制板
        if (pCtrl instanceof AbsAcCtrlDev) {
            // When the parent is not a controller, mBaseDev is not reassigned, and the checks
            // below apply to its earlier value.
            mBaseDev = ((AbsAcCtrlDev) pCtrl).getSubCtrlDevById(mId);
        }

        if (!(mBaseDev instanceof AbsSubCtrlDev)) {
            return ret;
        }

        // 确认设备是否有定时功能
        if (!(mBaseDev instanceof TimerDev)) {
            return ret;
        }

        TimerDev dev = (TimerDev) mBaseDev;
        // Set before the null checks, so it is assigned even when initDatas later returns false.
        mTimerExtraInterface = dev.getTimerExtraInterface();

        // 获取UI解析器
        mUiParser = dev.getTimerParser();
        // 获取逻辑代理对象
        mTimerInterface = dev.getTimerInterface();
        if (mTimerInterface == null || mUiParser == null) {
            return ret;
        }

        // 已有编辑对象时直接返回
        if (mClibTimer != null) {
            // An existing mClibTimer is kept, so a repeated initDatas call does not discard edits
            // in progress.
            return true;
        }

        // ID 0 means a new timer: the style is converted to a type and a timer of that type is
        // generated. Any other ID fetches the stored timer.
        if (mTimerId == 0) {
            // 新增定时
            short type = mTimerInterface.convertTimerType(mTimerStyle);
            Log.Tools.d("timer style convert type from %d to %d.", mTimerStyle, type);
            mOrgClibTimer = mTimerInterface.generateTimer(type);
        } else {
            // 查看已有定时
            mOrgClibTimer = mTimerInterface.getTimer(mTimerId);
        }
        try {
            if (mOrgClibTimer != null) {
                // Edits go to the clone, and mOrgClibTimer keeps the timer as generated or
                // fetched. If no timer was obtained or clone fails, mClibTimer stays null and
                // false is returned.
                mClibTimer = mOrgClibTimer.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mClibTimer = null;
        }
        if (mClibTimer != null) {
            ret = true;
        }
        return ret;
    }

}
