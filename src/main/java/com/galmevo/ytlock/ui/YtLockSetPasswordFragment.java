/*
 * Creates a lock password when the device holds none, or changes the existing one. initDatas fixes
 * the mode from isSavedPwd, and initView hides the old-password field in create mode. onClickPwdOk
 * validates the fields, sends the request, shows a loading dialog and posts a 10-second timeout
 * message. Results arrive as kit events in ids 0–99 and 1300–1399 while resumed: success closes
 * the page, a wrong-password event shows an alert and leaves the page open, and the timeout
 * callback reports failure or offline state if no result came first.
 */
package com.galmevo.ytlock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.YtEventMapper;
import com.galmevo.ytlock.dev.YtLockSlave;

public class YtLockSetPasswordFragment extends BaseFragment
        implements KitEventHandler {
    /**
     * Result extra holding the new password as an int; it is only set when creating a password
     * succeeds, never after a change.
     */
    public static final String KEY_SAVE_PWD = "k.save.pwd";
    // 加载时间 10s
    private static final int DF_LOADING_TIME = 10 * 1000;
    private MsgDialogFragment mLoadDialog;
    /**
     * Handles message 0 posted by onClickPwdOk; each result event removes message 0 so this
     * callback only runs when no result arrived within the loading time.
     */
    private Handler mTimeOutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dismissLoadingDialog();
            // A null device is treated like an online one, so the user sees the mode-specific
            // failure text rather than the offline toast.
            if (mSlave == null || mSlave.isOnline()) {
                showCtrlFailedTips();
            } else {
                AlertToast.showAlert(getActivity(), getStringSafely(R.string.bsvw_comm_device_offline));
            }
            return true;
        }
    });

    /**
     * True when the device reports no saved password; set once in initDatas and used to pick
     * create or modify in the view, validation, request and failure text.
     */
    private boolean mIsCreatePwd;
    /**
     * Recorded only after the request was accepted, and read when the create-success event arrives
     * to build the result.
     */
    private String mSavePassword;
    private YtLockSlave mSlave;


    private EditText mEdOldPwd;
    private EditText mEdNewPwd1;
    private EditText mEdNewPwd2;

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        final BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HistoryRecordDev)
                || !(baseDev instanceof YtLockSlave)) {
            return false;
        }

        mSlave = (YtLockSlave) baseDev;
        mIsCreatePwd = !mSlave.isSavedPwd();
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ylck_fragment_set_password);
    }

    @Override
    protected void initView() {
        mEdOldPwd = (EditText) findViewById(R.id.ylck_set_pwd_old_password);
        mEdNewPwd1 = (EditText) findViewById(R.id.ylck_set_pwd_new_password1);
        mEdNewPwd2 = (EditText) findViewById(R.id.ylck_set_pwd_new_password2);

        setOnClickListener(findViewById(R.id.ylck_set_pwd_ok));

        if (mIsCreatePwd) {
            setTitle(getStringSafely(R.string.ylck_set_pwd_title_set_password));
            mEdOldPwd.setVisibility(View.GONE);
        } else {
            setTitle(getStringSafely(R.string.ylck_set_pwd_title_modify_password));
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Two id ranges are registered, both removed together by the single unRegisterEvent in
        // onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                1300, 1399);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        switch (eventId) {
            case YtEventMapper.YT_LOCK_SET_PWD_OK:
                dismissLoadingDialog();
                // Removing the pending timeout stops a failure message from appearing after the
                // success alert.
                mTimeOutHandler.removeMessages(0);
                showAlert(getStringSafely(R.string.ylck_set_pwd_set_ok));

                Intent data = new Intent();
                // The same string was already parsed to an int when the request was sent in
                // onClickPwdOk.
                data.putExtra(KEY_SAVE_PWD, Integer.parseInt(mSavePassword));
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case YtEventMapper.YT_LOCK_CHANGE_PWD_OK:
                dismissLoadingDialog();
                mTimeOutHandler.removeMessages(0);
                showAlert(getStringSafely(R.string.ylck_set_pwd_modify_ok));
                finish();
                break;
            // This branch does not finish the page, so the user can correct the old password and
            // submit again.
            case YtEventMapper.YT_LOCK_PWD_ERR:
                dismissLoadingDialog();
                showAlert(getStringSafely(R.string.ylck_set_pwd_old_password_err));

                if (mTimeOutHandler != null) {
                    mTimeOutHandler.removeMessages(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (R.id.ylck_set_pwd_ok == v.getId()) {
            onClickPwdOk();
        }
    }

    private void onClickPwdOk() {
        if (mSlave == null) {
            return;
        }

        String stOldPwd = mEdOldPwd.getText().toString();
        String stNewPwd1 = mEdNewPwd1.getText().toString();
        String stNewPwd2 = mEdNewPwd2.getText().toString();
        int err = 0;

        // The old-password checks run only in modify mode and before any new-password check; for
        // example old "123456" with new "123456" stops at the same-as-old alert.
        if (!mIsCreatePwd) {
            if (stOldPwd.length() == 0) {
                showAlert(getStringSafely(R.string.ylck_set_pwd_old_password));
                return;
            }
            // Six characters is the minimum length; no maximum is checked here.
            if (stOldPwd.length() < 6) {
                showAlert(getStringSafely(R.string.ylck_set_pwd_old_password_short));
                return;
            }
            if (stOldPwd.equals(stNewPwd1)) {
                showAlert(getStringSafely(R.string.ylck_set_pwd_new_same_old));
                return;
            }
        }

        if (stNewPwd1.length() == 0) {
            showAlert(getStringSafely(R.string.ylck_set_pwd_new_password));
            return;
        }
        if (stNewPwd1.length() < 6) {
            showAlert(getStringSafely(R.string.ylck_set_pwd_new_password_short));
            return;
        }
        // The second field must match the first exactly, including length, for the request to be
        // sent.
        if (!stNewPwd1.equals(stNewPwd2)) {
            showAlert(getStringSafely(R.string.ylck_set_pwd_new_password_diff));
            return;
        }

        // A non-zero result means the request did not go out, so failure is shown at once with no
        // loading dialog and no timeout posted.
        if (!mIsCreatePwd) {
            err = mSlave.modifyPassword(Integer.parseInt(stOldPwd), Integer.parseInt(stNewPwd1));
        } else {
            err = mSlave.createPassword(Integer.parseInt(stNewPwd1));
        }
        if (err != 0) {
            showCtrlFailedTips();
            return;
        }

        // The timeout is posted only after the dialog is shown, so the timeout callback always has
        // a dialog to dismiss.
        showLoadingDialog();
        mTimeOutHandler.sendEmptyMessageDelayed(0, DF_LOADING_TIME);
        mSavePassword = stNewPwd1;
    }

    /**
     * Chooses the failure text by mode; called both for a rejected request and for a timeout while
     * the device is online or unknown.
     */
    private void showCtrlFailedTips() {
        if (!mIsCreatePwd) {
            showAlert(getStringSafely(R.string.ylck_set_pwd_modify_failed));
        } else {
            showAlert(getStringSafely(R.string.ylck_set_pwd_set_failed));
        }
    }

    private void showLoadingDialog() {
        // The keyboard is hidden first so it does not sit over the loading dialog.
        UiUtils.View.tryHideSoftInput(getActivity(), mEdNewPwd2);

        // The dialog is built on first use and reused for later submits.
        if (mLoadDialog == null) {
            String msg = getStringSafely(R.string.ylck_set_pwd_loading);
            mLoadDialog = DialogFactory.buildMsgDialog(msg, R.drawable.comm_loading);
            mLoadDialog.setViewHzMode(false);
            mLoadDialog.setStyle((byte) 2);
            mLoadDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

            // Spins the icon from 0 to 359 degrees about its centre, 800 ms per turn, repeating up
            // to Integer.MAX_VALUE times.
            Animation anim = new RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(800L);
            anim.setRepeatCount(Integer.MAX_VALUE);
            anim.setFillAfter(true);
            mLoadDialog.setAnimation(anim);
        }
        mLoadDialog.show(this);
    }

    /**
     * Does nothing if the dialog was never built, as when a result event arrives before any
     * submit.
     */
    private void dismissLoadingDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }
}
