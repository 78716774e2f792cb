/*
 * Shows whether an email is bound to the account and lets the user change it or unbind it.
 * refreshPageUi reads the address from PrivShareData.sDataManager and sets the status icon, the
 * description text and the button labels. The change button opens PrivEmailBindFragment in bind or
 * change mode, chosen from that label. Unbinding is confirmed in a dialog; doUnbind then sends the
 * request, sets mUnbindPending, starts a 60-second timer and shows a spinner. Kit event 2005 ends
 * the wait as a success, 2006 hides the spinner and redraws the page, and if the timer fires first
 * TimeOutHandler hides the spinner and shows a failure toast.
 */
package com.galmevo.aprivate.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;

/**
 * 邮箱绑定信息修改
 */
public class PrivEmailEditFragment extends BaseFragment implements KitEventHandler {
    /**
     * Opens the page through SimpleActivity with no arguments and no result expected.
     */
    public static void showThisPage(Context context) {
        SimpleActivity.startFragment(context, PrivEmailEditFragment.class);
    }

    /**
     * The unbind wait is 1000 * 60 = 60 000 ms, so 60 seconds.
     */
    private static final int TIMEOUT_DELAY = 1000 * 60;
    /**
     * The what code of the only message startTimeOut posts to the handler.
     */
    private static final int TIMEOUT_TYPE_UNBIND = 1;

    private ImageView mIvEmailStatus;
    private TextView mTvEmail;
    private Button mBtChange;
    private Button mBtUnbind;

    private MsgDialogFragment mLoadingDialog = null;
    private TimeOutHandler mTimeOutHandler;
    /**
     * Set by a successful unbind request and cleared by event 2005 or the timeout, so
     * onCompatResume knows to restart the timer that onStop removed.
     */
    private boolean mUnbindPending = false;

    @Override
    protected boolean initDatas() {
        // 默认初始化成功
        return true;
    }

    @Override
    protected void initField() {
        // 初始化顶部栏标题
        setTitle(R.string.priv_email_bind_title);
    }

    @Override
    protected void setContent() {
        // 设置当前页面的布局
        setContentView(R.layout.priv_layout_email_edit);
    }

    @Override
    protected void initView() {
        mIvEmailStatus = (ImageView) findViewById(R.id.priv_email_bind_status_iv);
        mTvEmail = (TextView) findViewById(R.id.priv_email_bind_desc);
        mBtChange = (Button) findViewById(R.id.priv_email_bind_change);
        mBtUnbind = (Button) findViewById(R.id.priv_email_bind_unbind);
        // Both buttons send their clicks to baseViewOnClickListerCallBack, which dispatches on the
        // view id.
        setOnClickListener(findViewById(R.id.priv_email_bind_change),
                findViewById(R.id.priv_email_bind_unbind));

        // Tints the status icon with the theme's page-description color; the image itself is
        // chosen later in refreshPageUi.
        mIvEmailStatus.setColorFilter(UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_page_desc, 0x33000000));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events reach onKitEventReceived only between resume and pause, because onCompatPause
        // undoes this registration.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 2000, 2099);
        // onStop dropped the timer, so a still-pending unbind gets a fresh full 60-second wait;
        // removing first keeps at most one timeout message queued.
        if (mUnbindPending) {
            removeTimeOut();
            startTimeOut();
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the timer is stopped here; mUnbindPending stays set, so the wait resumes in
        // onCompatResume.
        removeTimeOut();
    }

    // ------------------------------------------------------
    // #################### 事件回调处理函数 ####################
    // ------------------------------------------------------

    @Override
    public void onKitEventReceived(int what, int subWhat, int sessionId) {
        UiUtils.Dev.logKitEvent(this, what, subWhat, sessionId);

        switch(what) {
            case 2005:
                // 解绑成功
                removeTimeOut();
                mUnbindPending = false;
                dismissLoadingDialog();
                mBtChange.setVisibility(View.GONE);
                mBtUnbind.setVisibility(View.GONE);
                mTvEmail.setText(R.string.priv_email_bind_unbind_success);
                break;
            case 2006:
                // Hides the spinner and redraws from whatever address the data manager now holds.
                dismissLoadingDialog();
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        final int viewId = view.getId();
        if (R.id.priv_email_bind_change == viewId) {
            onClickChangeEmail();
        } else if (R.id.priv_email_bind_unbind == viewId) {
            onClickUnbindEmail();
        }
    }

    // ------------------------------------------------------
    // #################### UI刷新函数 ####################
    // ------------------------------------------------------

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        String email = PrivShareData.sDataManager.getEmail();
        // An empty or null address means nothing is bound: unbind is disabled and the change
        // button shows the bind title, which onClickChangeEmail reads back to pick bind mode.
        if (TextUtils.isEmpty(email)) {
            // 没有绑定邮箱
            mIvEmailStatus.setImageResource(R.drawable.priv_ic_circle_error);
            mTvEmail.setText("");
            mBtUnbind.setEnabled(false);
            mBtChange.setText(getString(R.string.priv_email_bind_title));
        } else {
            // 已经绑定邮箱
            mIvEmailStatus.setImageResource(R.drawable.priv_ic_circle_ok);
            // The bound-description format string gets the address substituted into it.
            mTvEmail.setText(String.format(
                    getString(R.string.priv_email_bind_bound_desc), email));
            mBtUnbind.setEnabled(true);
            mBtChange.setText(getString(R.string.priv_email_bind_change_title));
        }
    }

    /**
     * 执行解绑操作并显示Loading框
     */
    private void doUnbind() {
        // A nonzero code means the request was not accepted, so no wait starts; zero starts the
        // wait that ends through event 2005, event 2006 or TimeOutHandler.
        int errCode = PrivShareData.sDataManager.unboundEmail();
        if (errCode != 0) {
            removeTimeOut();
            AlertToast.showAlert(this, getString(R.string.priv_email_bind_unbind_failed));
        } else {
            mUnbindPending = true;
            startTimeOut();
            showLoadingDialog();
        }
    }


    // ------------------------------------------------------
    // #################### 控件事件执行函数 ####################
    // ------------------------------------------------------

    /**
     * 更换邮箱、重新绑定邮箱
     */
    private void onClickChangeEmail() {
        final String changeTitle = getString(R.string.priv_email_bind_change_title);
        // The mode comes from the label refreshPageUi set: a bound page shows the change title, so
        // isChange is true; an unbound page shows the bind title, so it is false.
        boolean isChange = changeTitle.equals(mBtChange.getText().toString());       // 绑定还是更换
        PrivEmailBindFragment.showThisPage(getContext(), isChange);
    }

    /**
     * 解绑当前邮箱
     */
    private void onClickUnbindEmail() {
        // The cancel button has no listener; only the positive button dismisses the dialog and
        // then calls doUnbind.
        final MsgDialogFragment dialogFragment = DialogFactory
                .buildMsgDialog(getStringSafely(R.string.priv_email_bind_unbind_tips), 0);
        dialogFragment.setTitle(R.string.priv_email_bind_unbind);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.priv_email_bind_unbind_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();

                doUnbind();
            }
        });
        dialogFragment.show(this);
    }

    // ------------------------------------------------------
    // ##################### Loading框与超时处理 #####################
    // ------------------------------------------------------

    /**
     * 显示Loading框
     */
    private void showLoadingDialog() {
        // The dialog is built once and reused, so later calls only show it again.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.bsvw_please_wait), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // Spins the loading drawable about its centre from 0 to 359 degrees every 800 ms,
            // repeated Integer.MAX_VALUE times so it keeps turning while the dialog is up.
            RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Integer.MAX_VALUE);
            animation.setFillAfter(true);
            mLoadingDialog.setAnimation(animation);
        }
        mLoadingDialog.show(this);
    }

    /**
     * 关闭Loading框
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 开始超时计时
     */
    private void startTimeOut() {
        // Created lazily; Handler() with no arguments binds to the looper of the thread making
        // this first call.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each call queues one more delayed message, which is why callers remove the old one
        // first.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_UNBIND, TIMEOUT_DELAY);
    }

    /**
     * 移除超时计时
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_UNBIND);
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so a queued delayed message does not keep
     * the fragment reachable; once it is collected, messages are ignored.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message hides the spinner and clears the pending flag; the failure toast shows
            // only for TIMEOUT_TYPE_UNBIND, the code startTimeOut sends.
            PrivEmailEditFragment fragment = (PrivEmailEditFragment) fragmentWeakReference.get();
            if (null != fragment) {
                fragment.dismissLoadingDialog();
                fragment.mUnbindPending = false;
                if (TIMEOUT_TYPE_UNBIND == msg.what) {
                    AlertToast.showAlert(fragment, getStringSafely(R.string.priv_email_bind_unbind_failed));
                }
            }
        }
    }
}
