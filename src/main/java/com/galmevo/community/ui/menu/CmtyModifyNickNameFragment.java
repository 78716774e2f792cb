/*
 * Lets the user change their own nickname through the user-level CmntyUserInterface taken from the
 * API factory. Saving an unchanged name just closes the task. Otherwise the new name is sent, and
 * a successful send starts a one-minute timeout and shows a spinning loading dialog. While that
 * dialog is visible, events 501, 502 and 546 show the success toast and finish the task, and event
 * 547 shows the failure toast and keeps the page open. TimeOutHandler reports failure if none of
 * these arrive, and onStop clears the timeout and dialog.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;

/**
 *
 * 用户设置界面修改昵称界面
 *
 */

public class CmtyModifyNickNameFragment extends BaseSingleEditFragment implements
        KitEventHandler {

    /**
     * Bundle key for the starting nickname, written by showThisPage and read in initField.
     */
    public static final String KEY_NICK_NAME  = "nick.name";
    // Private define ----------------------------------------------------------------------------
    private static final int TIMEOUT_TYPE_MODIFY_NICK_NAME = 1;
    /**
     * 60 * 1000 = 60000 ms, a one-minute wait.
     */
    private static final int TIMEOUT_DELAY                 = 60 * 1000;

    // Private data ------------------------------------------------------------------------------
    private String mNickName;
    private MsgDialogFragment mLoadingDialog = null;
    // 超时
    private TimeOutHandler mTimeOutHandler;
    private CmntyUserInterface mCmntyUserInterface;
    // Public methods ----------------------------------------------------------------------------

    public static void showThisPage(Context context, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NICK_NAME, nickName);
        SimpleActivity.startFragment(context, CmtyModifyNickNameFragment.class.getName(),
                bundle);
    }

    // Override methods --------------------------------------------------------------------------

    @Override
    protected void initField() {
        super.initField();
        // Holds the nickname the page opened with, and onClickOk compares against it to skip
        // sending an unchanged name; a missing key gives null.
        mNickName = mExtra.getString(KEY_NICK_NAME);
    }

    @Override
    protected boolean initDatas() {
        // The interface comes from getLnkgInterface rather than from a community handle, so no
        // handle is read. A factory that is not a CmntyApiFactory, or a null result, makes this
        // return false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface cmntyUserInterface =  factory.getLnkgInterface();
            if (cmntyUserInterface != null) {
                mCmntyUserInterface = cmntyUserInterface;
            }
        }
        return mCmntyUserInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.cmty_modify_nick_name_title);
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // 24-character limit with a counter; the hint here is passed as a resource ID.
        mClearableLinedEditText.setHint(R.string.cmty_modify_nick_name_edit_hint);
        mClearableLinedEditText.setInputText(mNickName);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for events 500 to 699 with 0 in the handle slot, since this page carries no
        // community handle, and the registration is removed again on pause.
        ShareData.sKitEventDispatcher.registerEvent(this, 0,
                500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        // Cancelling the timeout and dialog on stop keeps a late timeout from showing a toast
        // after the page is gone.
        super.onStop();
        // 移除超时
        removeTimeOut();
        // 对话框关闭
        dismissLoadingDialog();
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int src) {
        UiUtils.Dev.logKitEvent(this, eventId, error, src);
        switch (eventId) {
            case 501:
            case 502:
                // Success is accepted only while the loading dialog is visible, so these events
                // are ignored when no save is in progress. The toast text comes from ThemeManager
                // rather than the fragment.
                if (null != mLoadingDialog && mLoadingDialog.isVisible()) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.cmty_modify_nick_name_success));
                    // 完成
                    removeTimeOut();
                    dismissLoadingDialog();
                    finishTask();
                }
                break;
            // Event 546 takes the same success path as 501 and 502.
            case 546:
                if (null != mLoadingDialog && mLoadingDialog.isVisible()) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.cmty_modify_nick_name_success));
                    // 完成
                    removeTimeOut();
                    dismissLoadingDialog();
                    finishTask();
                }
                break;
            case 547:
                // Event 547 ends the wait as a failure but leaves the page open, so the user can
                // edit and retry.
                if (null != mLoadingDialog && mLoadingDialog.isVisible()) {
                    // 取消超时
                    removeTimeOut();
                    // 修改用户昵称失败
                    dismissLoadingDialog();
                    AlertToast.showAlert(ThemeManager.getString(R.string.cmty_modify_nick_name_failed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickOk(String nickName) {
        // Example: the page opened with "Blue" and the user taps OK on "Blue", so the task
        // finishes with no request. A null nickName skips this check and is passed on to
        // modifyUserNickName.
        if (nickName != null && nickName.equals(mNickName)) {
            finishTask();
            return;
        }

        // 发命令成功启动超时监测
        int ret = mCmntyUserInterface != null ? mCmntyUserInterface.modifyUserNickName(nickName) : -1;
        // Non-zero, including the -1 used when no interface exists, means nothing was sent, so
        // failure shows at once and no timeout runs.
        if (ret != 0) {
            // 移除超时
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_nick_name_failed));
        } else {
            // The timeout is armed first, then the dialog is shown, whose visibility the 501, 502,
            // 546 and 547 branches check.
            startTimeOut();
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        // Built on first use and reused. The dialog is cancelable but not by touch, and the
        // loading image turns from 0 to 359 degrees about its centre every 800 ms, repeated
        // Integer.MAX_VALUE times.
        if (null == mLoadingDialog) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.cmty_edit_community_saving), com.galmevo.community.R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // 加载旋转动画
            RotateAnimation rotate = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            rotate.setDuration(800L);
            rotate.setRepeatCount(Integer.MAX_VALUE);
            rotate.setFillAfter(true);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setTouchCancelEnable(false);
            mLoadingDialog.setAnimation(rotate);
        }
        mLoadingDialog.show(this);
    }

    // Private methods ---------------------------------------------------------------------------

    private void dismissLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    // 启动超时
    private void startTimeOut() {
        if (null == mTimeOutHandler) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each send queues one delayed message, and removeTimeOut drops every pending message of
        // this type.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_NICK_NAME, TIMEOUT_DELAY);
    }

    // 删除超时
    private void removeTimeOut() {
        if (null != mTimeOutHandler) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_NICK_NAME);
        }
    }

    /**
     * Static and weakly referencing the fragment, so a queued timeout does not keep it reachable;
     * a collected fragment makes the message do nothing.
     */
    private static class TimeOutHandler extends Handler {

        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyNickNameFragment fragment = (CmtyModifyNickNameFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            // Every message hides the dialog; only the nickname timeout type also shows the
            // failure toast.
            fragment.dismissLoadingDialog();
            switch (msg.what) {
                case TIMEOUT_TYPE_MODIFY_NICK_NAME:
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_modify_nick_name_failed));
                    break;
                default:
                    break;
            }
        }
    }
}
