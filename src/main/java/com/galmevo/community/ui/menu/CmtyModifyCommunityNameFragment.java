/*
 * Lets the user rename a community. The page opens with the current name and sends the edited text
 * through the community's CmntyInterface, then waits for confirmation. A successful send stores
 * the new name, starts a one-minute timeout message and shows a spinning loading dialog. Kit
 * events then decide the outcome: event 505 is handled as failure, while 501 or 502 close the page
 * once the name read back for the handle matches the one sent. If neither arrives, TimeOutHandler
 * hides the dialog and shows the failure toast, and onStop cancels the timeout and dialog.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;

import java.lang.ref.WeakReference;

/**
 *
 *
 * 修改小区名称界面
 *
 */

public class CmtyModifyCommunityNameFragment extends BaseSingleEditFragment implements KitEventHandler {

    /**
     * Bundle keys written by showThisPage and read back in initField, so both sides must use the
     * same strings.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    public static final String KEY_CMTY_NAME = "cmty.name";
    // Private define ----------------------------------------------------------------------------
    private static final int TIMEOUT_TYPE_MODIFY_NAME = 1;
    /**
     * 60 * 1000 = 60000 ms, so the user waits one minute for a confirming event before the timeout
     * reports failure.
     */
    private static final int TIMEOUT_DELAY            = 60 * 1000;

    // Private data ------------------------------------------------------------------------------
    private int mCmtyHandle;
    /**
     * Starts as the name passed in and is replaced by the edited text once editName returns 0, so
     * it becomes the value expected back from the community.
     */
    private String mCmtyName;
    private MsgDialogFragment mLoadingDialog = null;
    // 超时
    private TimeOutHandler mTimeOutHandler;
    /**
     * Resolved from the community handle in initDatas; it stays null when no interface is found,
     * and onClickOk then treats the send as failed.
     */
    private CmntyInterface mCmntyInterface;
    // Public methods ----------------------------------------------------------------------------

    public static void showThisPage(Context context, int handle, String name) {
        // Packs the handle and current name into the extras that initField later reads, then opens
        // this fragment inside SimpleActivity.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, handle);
        bundle.putString(KEY_CMTY_NAME, name);
        SimpleActivity.startFragment(context, CmtyModifyCommunityNameFragment.class.getName(),
                bundle);
    }

    // Override methods --------------------------------------------------------------------------

    @Override
    protected void initField() {
        super.initField();
        // mExtra carries the bundle built by showThisPage; a missing handle key yields 0 from
        // getInt and a missing name yields null.
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mCmtyName = mExtra.getString(KEY_CMTY_NAME);
    }

    @Override
    protected boolean initDatas() {
        // Only a CmntyApiFactory can hand out a per-community interface; any other factory leaves
        // mCmntyInterface null and makes this method return false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyInterface cmntyInterface =  factory.getCmntyInterfacebyHandle(mCmtyHandle);
            if (cmntyInterface != null) {
                mCmntyInterface = cmntyInterface;
            }
        }
        return mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.cmty_edit_community_modify_community_name);
        // Caps input at 24 characters and shows the length counter, then prefills the field with
        // the current name.
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        mClearableLinedEditText.setHint(getStringSafely(R.string.cmty_create_community_edit_hint));
        mClearableLinedEditText.setInputText(mCmtyName);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for kit events 500 to 699 for this community handle on each resume, and
        // onCompatPause removes the registration again.
        ShareData.sKitEventDispatcher.registerEvent(this, mCmtyHandle,
                500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        // Cancelling the pending timeout and closing the dialog here keeps a late timeout from
        // showing a toast after the page has stopped.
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
            // Event 505 is handled as a failed edit: it clears the timeout and dialog and shows
            // the failure toast, but keeps the page open for another try.
            case 505:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_name_failed));
                break;
            case 501:
            case 502:
                // Success needs the loading dialog to be visible, a sent name, and the name looked
                // up for this handle to equal it. Example: the user saves "Garden" and editName
                // returns 0, so mCmtyName becomes "Garden"; a later 501 finishes the page only if
                // getCmtyNameByHandle returns "Garden", otherwise the page keeps waiting until the
                // timeout.
                if (isLoadingDialogShowing() && !TextUtils.isEmpty(mCmtyName)
                        && mCmtyName.equals(CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle))) {
                    // 完成
                    removeTimeOut();
                    dismissLoadingDialog();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickOk(String editText) {
        // Without the edit permission the click does nothing: no request and no toast.
        if (!PermissionManager.checkPermission("cmty_community_edit")) {
            return;
        }
        // 发命令成功启动超时监测
        int ret = mCmntyInterface != null ? mCmntyInterface.editName(editText) : -1;
        // A non-zero return, including the -1 used when no interface exists, means the request was
        // not sent, so the failure shows at once and no timeout is started.
        if (ret != 0) {
            // 移除超时
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_name_failed));
        } else {
            mCmtyName = editText;
            startTimeOut();
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        // The dialog is built on first use and the same instance is shown again on later saves.
        if (null == mLoadingDialog) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.cmty_edit_community_saving), com.galmevo.community.R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // 加载旋转动画
            RotateAnimation rotate = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            // The loading image makes one turn from 0 to 359 degrees about its centre every 800
            // ms, repeated Integer.MAX_VALUE times, and holds its last frame when the animation
            // ends.
            rotate.setDuration(800L);
            rotate.setRepeatCount(Integer.MAX_VALUE);
            rotate.setFillAfter(true);
            // The dialog is cancelable, but cancellation by touch is turned off.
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

    private boolean isLoadingDialogShowing() {
        // onKitEventReceived uses this so that 501 and 502 complete the page only while a save's
        // dialog is on screen.
        return mLoadingDialog != null && mLoadingDialog.isVisible();
    }
    // 启动超时
    private void startTimeOut() {
        if (null == mTimeOutHandler) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each successful click queues one more delayed message, and removeTimeOut removes every
        // queued message of this type at once.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_NAME, TIMEOUT_DELAY);
    }

    // 删除超时
    private void removeTimeOut() {
        if (null != mTimeOutHandler) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_NAME);
        }
    }

    /**
     * Static and holding only a weak reference, so a queued timeout message does not keep the
     * fragment reachable; if the fragment is already collected, the message is dropped.
     */
    private static class TimeOutHandler extends Handler {

        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyCommunityNameFragment fragment = (CmtyModifyCommunityNameFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            // The dialog is dismissed for any message, while the failure toast is shown only for
            // the rename timeout type.
            fragment.dismissLoadingDialog();
            switch (msg.what) {
                case TIMEOUT_TYPE_MODIFY_NAME:
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_edit_community_name_failed));
                    break;
                default:
                    break;
            }
        }
    }
}
