/*
 * Drives the admin login dialog for one lock: while the dialog is resumed it listens for lock
 * events and runs a 20-second timer. On resume it registers for events 1100 to 1199 on the handle
 * and restarts the timer. On pause it unregisters, cancels the timer and forgets the dialog, and
 * when the timer fires it pumps event 1219 for the handle. A login-ok event shows a toast, opens
 * the control page and dismisses the dialog; a login-fail event shows a toast and dismisses it.
 * After dismiss the page reference is cleared, and any later event is only logged.
 */
package com.galmevo.htllock.impl;

import android.os.Handler;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.HtlLockEventMapper;
import com.galmevo.htllock.R;
import com.galmevo.htllock.ui.HtlLockTabFragment;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * Description : 对话框业务实现类
 */
public class HtlLockLoginDialogImpl extends OnDefaultDialogListener implements KitEventHandler {
    /**
     * 等待超时的延时时间
     */
    private static final int DELAY_LOGIN_WAIT = 20000;
    /**
     * 锁对象句柄
     */
    private int mHandle = 0;
    /**
     * 主UI对象
     */
    private BaseFragment mFragment = null;
    /**
     * 对话框
     */
    private BaseDialogFragment mDialogFragment = null;
    /**
     * handler
     */
    private Handler mHandler = new Handler();
    /**
     * 登录超时的任务
     */
    private Runnable mDelayWaitTask = new Runnable() {
        @Override
        public void run() {
            // 上报登录等待超时
            ShareData.sClibEventPump.pumpMessage(1219, mHandle, 0);
        }
    };

    public HtlLockLoginDialogImpl(BaseFragment fragment, int handle) {
        this.mFragment = fragment;
        this.mHandle = handle;
    }

    @Override
    public void onResume(BaseDialogFragment fragment) {
        super.onResume(fragment);
        this.mDialogFragment = fragment;
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        // 起一个等待超时定时器
        mHandler.removeCallbacks(mDelayWaitTask);
        mHandler.postDelayed(mDelayWaitTask, DELAY_LOGIN_WAIT);
    }

    @Override
    public void onPause(BaseDialogFragment fragment) {
        super.onPause(fragment);
        // Unregistering and cancelling here means neither events nor the timeout reach this object
        // while the dialog is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mHandler.removeCallbacks(mDelayWaitTask);
        mDialogFragment = null;
    }

    @Override
    public void onDismiss(BaseDialogFragment fragment, boolean isCancel) {
        super.onDismiss(fragment, isCancel);
        // Once this is null, onKitEventReceived only logs and returns, so no page is opened after
        // dismiss.
        this.mFragment = null;
    }

    /**
     * 跳转到控制页面
     */
    private void gotoControlPage() {
        // Needs mFragment's context, so it may run only while mFragment is set; onKitEventReceived
        // checks this first.
        HtlLockTabFragment.showThisPage(mFragment.getContext(), mHandle, false);
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int error) {
        if (mFragment == null) {
            Log.Tools.e("recv the event = %d handle = %d,kitError = %d,but the fragment is null.", eventID, handle, error);
            return;
        }
        UiUtils.Dev.logKitEvent(mFragment, eventID, handle, error);
        switch (eventID) {
            // 管理员登录成功
            case HtlLockEventMapper.HTL_LOGIN_OK:
                AlertToast.showAlert(mFragment, ThemeManager.getString(R.string.hlck_login_admin_ok));
                gotoControlPage();
                // mDialogFragment is null after onPause, so dismiss happens only while the dialog
                // is resumed.
                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                }
                break;
            // 管理员登录失败
            case HtlLockEventMapper.HTL_LOGIN_FAIL:
                AlertToast.showAlert(mFragment, ThemeManager.getString(R.string.hlck_login_admin_fail));
                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
