/*
 * Lets the user edit a member's remark in a community. The field is prefilled with the name looked
 * up by member ID, and saving sends the new remark with the member's current role ID through the
 * community's CmntyInterface. A successful send records the remark, starts a one-minute timeout
 * and shows a spinning loading dialog. Event 508 is handled as failure and closes the page, while
 * 501 or 502 close it once the name read back for the member equals the sent remark.
 * TimeOutHandler hides the dialog and shows the failure toast when no answer comes, and onStop
 * cancels both.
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

import java.lang.ref.WeakReference;

/**
 * 修改成员备注名界面
 *
 */
public class CmtyModifyMemberRemarkFragment extends BaseSingleEditFragment implements KitEventHandler {

    /**
     * Keys shared by showThisPage and initField for the community handle and the member ID.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    public static final String KEY_MEMBER_ID   = "member.id";
    // Private define ----------------------------------------------------------------------------
    private static final int TIMEOUT_TYPE_MODIFY_REMARK = 1;
    /**
     * 60 * 1000 = 60000 ms, a one-minute wait for a confirming event.
     */
    private static final int TIMEOUT_DELAY              = 60 * 1000;

    // Private data ------------------------------------------------------------------------------
    private int mCmtyHandle;
    private int mMemberId;
    /**
     * Null until a send succeeds; after that it holds the remark that the 501/502 check expects to
     * read back.
     */
    private String mMemberName;
    private MsgDialogFragment mLoadingDialog = null;
    // 超时
    private TimeOutHandler mTimeOutHandler;
    private CmntyInterface mCmntyInterface;
    // Public methods ----------------------------------------------------------------------------

    public static void showThisPage(Context context, int handle, int memberId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, handle);
        bundle.putInt(KEY_MEMBER_ID,   memberId);
        SimpleActivity.startFragment(context, CmtyModifyMemberRemarkFragment.class.getName(),
                bundle);
    }

    // Override methods --------------------------------------------------------------------------

    @Override
    protected void initField() {
        super.initField();
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        // Missing keys read as 0 from getInt.
        mMemberId = mExtra.getInt(KEY_MEMBER_ID);
    }

    @Override
    protected boolean initDatas() {
        // Only a CmntyApiFactory supplies the per-handle interface; otherwise this returns false
        // with mCmntyInterface left null.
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
        setTitle(R.string.cmty_edit_community_modify_member_remark);
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        mClearableLinedEditText.setHint(getStringSafely(R.string.cmty_edit_member_name_edit_hint));
        // The current name is read by member ID rather than passed in the bundle, and the field is
        // limited to 24 characters with a visible counter.
        mClearableLinedEditText.setInputText(CmtyMenuUtils.getMemberNameByMemberId(mMemberId));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration for events 500 to 699 on this community handle is added on each resume and
        // removed on each pause.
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
        // Clearing the timeout and dialog on stop keeps a late timeout from showing a toast after
        // the page has gone.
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
            // Event 508 is treated as a failed edit; unlike a failed send in onClickOk, it also
            // closes the page.
            case 508:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_name_failed));
                finish();
                break;
            case 501:
            case 502:
                // Completes when a remark was sent and the name now looked up for the member
                // equals it. For example, after saving "Unit 3B", a 501 finishes the page only if
                // getMemberNameByMemberId returns "Unit 3B". This check does not look at the
                // dialog, and while mMemberName is still null these events are ignored.
                if (!TextUtils.isEmpty(mMemberName)
                        && mMemberName.equals(CmtyMenuUtils.getMemberNameByMemberId(mMemberId))) {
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
    public void onClickOk(String remark) {
        // 发命令成功启动超时监测
        int ret = mCmntyInterface != null ?
                mCmntyInterface.editMember(mMemberId, CmtyMenuUtils.getMemberRoleIdByMemberId(mMemberId), remark) : -1;
        // editMember receives the member's current role ID from CmtyMenuUtils along with the new
        // remark. A non-zero result, including -1 when no interface exists, shows the failure
        // toast at once without starting a timeout.
        if (ret != 0) {
            // 移除超时
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_name_failed));
        } else {
            mMemberName = remark;
            // The timeout starts first, then the dialog; a confirming event, event 508, the
            // handler or onStop clears them.
            startTimeOut();
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        // Built once and reused. The loading image turns from 0 to 359 degrees about its centre
        // every 800 ms, repeated Integer.MAX_VALUE times.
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
        // Each send adds one delayed message, and removeTimeOut removes all pending messages of
        // this type together.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_REMARK, TIMEOUT_DELAY);
    }

    // 删除超时
    private void removeTimeOut() {
        if (null != mTimeOutHandler) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_REMARK);
        }
    }

    /**
     * The weak reference keeps a pending timeout from holding the fragment; once the fragment is
     * collected, the message does nothing.
     */
    private static class TimeOutHandler extends Handler {

        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyMemberRemarkFragment fragment = (CmtyModifyMemberRemarkFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            // Any message hides the dialog; only the remark timeout type also shows the failure
            // toast.
            fragment.dismissLoadingDialog();
            switch (msg.what) {
                case TIMEOUT_TYPE_MODIFY_REMARK:
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_edit_member_name_failed));
                    break;
                default:
                    break;
            }
        }
    }
}
