/*
 * Lets the user change their password through a three-field form whose OK button is enabled only
 * while all three fields are non-empty, tracked through boolean tags on the button. On OK,
 * onClickOk checks locally that the old and new passwords differ and that the new one matches its
 * confirmation. It then verifies the old password synchronously through the community user
 * interface and requests the change. A zero return starts a 60-second timeout message and a
 * spinning loading dialog. Kit event 536 or 535, received only while resumed, ends the wait as
 * success (closing the screen) or failure; otherwise TimeOutHandler dismisses the dialog and
 * reports failure.
 */
package com.galmevo.community.ui.menu;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.lang.ref.WeakReference;

public class CmtyModifyPwdFragment extends BaseFragment implements KitEventHandler {

    /**
     * What code of the only message TimeOutHandler receives; startTimeOut posts it and
     * removeTimeOut removes every pending message with this code.
     */
    private static final int TIMEOUT_TYPE_MODIFY_PWD = 0x01;
    /**
     * 60 * 1000 = 60000 ms, so the user waits one minute for a result event before the failure
     * toast appears.
     */
    protected static final int TIMEOUT_DELAY = 60 * 1000;
    protected ClearableLinedEditText mEdOldPwd;
    protected ClearableLinedEditText mEdNewPwd;
    protected ClearableLinedEditText mEdNewPwdConfirm;
    protected Button mBtOk;
    /**
     * This and the next two fields hold the trimmed text captured at each OK click.
     */
    private String mOldPwd;
    private String mNewPwd;
    private String mNewPwdConfirm;

    /**
     * Set only in initDatas; while it stays null, onClickOk skips verification and leaves ret at
     * -1, which reports failure.
     */
    private CmntyUserInterface mCmntyUserInterface;
    private TimeOutHandler mTimeOutHandler;
    /**
     * Built lazily on the first request and reused for later ones.
     */
    private MsgDialogFragment mLoadingDialog = null;

    @Override
    protected void initField() {
        setTitle(R.string.cmty_modify_pwd_title);
    }

    @Override
    protected boolean initDatas() {
        // Only a CmntyApiFactory can supply the interface; any other factory, or a null interface,
        // leaves the field null and makes this method return false.
        if(UiShareData.sApiFactory instanceof CmntyApiFactory){
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory)UiShareData.sApiFactory).getLnkgInterface();
            if(lnkgInterface != null){
               mCmntyUserInterface = lnkgInterface;
            }
        }

        return mCmntyUserInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_modify_pwd);
    }

    @Override
    protected void initView() {
        mEdOldPwd = (ClearableLinedEditText) findViewById(R.id.cmty_modify_pwd_input1);
        mEdNewPwd = (ClearableLinedEditText) findViewById(R.id.cmty_modify_pwd_input2);
        mEdNewPwdConfirm = (ClearableLinedEditText) findViewById(R.id.cmty_modify_pwd_input3);
        mBtOk = (Button) findViewById(R.id.cmty_modify_pwd_ok);

        // One theme color is read once and applied as the input hint color of all three fields.
        int themeColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc,
                Integer.MIN_VALUE);

        mEdOldPwd.setHint(R.string.cmty_modify_pwd_old_edit_hint);
        mEdOldPwd.setShowLenLimit(false);
        mEdOldPwd.setColorInputHint(themeColor);
        mEdOldPwd.setAlwaysShowCrossDel(false);
        // The password variation masks the typed characters.
        mEdOldPwd.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEdNewPwd.setHint(R.string.cmty_modify_pwd_new_edit_hint);
        mEdNewPwd.setShowLenLimit(false);
        mEdNewPwd.setColorInputHint(themeColor);
        mEdNewPwd.setAlwaysShowCrossDel(false);
        mEdNewPwd.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEdNewPwdConfirm.setHint(R.string.cmty_modify_pwd_new_confirm_edit_hint);
        mEdNewPwdConfirm.setShowLenLimit(false);
        mEdNewPwdConfirm.setColorInputHint(themeColor);
        mEdNewPwdConfirm.setAlwaysShowCrossDel(false);
        mEdNewPwdConfirm.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Clicks on OK arrive in baseViewOnClickListerCallBack.
        setOnClickListener(mBtOk);
        // Must run after the fields are found, since it attaches watchers to them and seeds the
        // button tags.
        setButtonEnableListener();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are listened for only between resume and pause, because onCompatPause unregisters
        // this fragment.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 536);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 535);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the pending timeout here keeps TimeOutHandler from showing a failure toast
        // after the screen has stopped.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    public void onKitEventReceived(int kitEventId, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, kitEventId, handle, errType);
        switch (kitEventId){
            // 536 is handled as success: cancel the timeout, hide the dialog, show a toast and
            // close the screen.
            case 536:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_success));
                finish();
                break;
            // 535 gets the same cleanup and a failure toast, but the screen stays open so the user
            // can try again.
            case 535:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_failed));
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        if(R.id.cmty_modify_pwd_ok == viewId){
            onClickOk();
        }
    }

    private void onClickOk() {
        UiUtils.View.tryHideSoftInput(getContext(), mBtOk);

        // Trimming means surrounding spaces never reach verification or the change request; for
        // example " abc " is sent as "abc".
        mOldPwd = mEdOldPwd.getInputEditView().getText().toString().trim();
        mNewPwd = mEdNewPwd.getInputEditView().getText().toString().trim();
        mNewPwdConfirm = mEdNewPwdConfirm.getInputEditView().getText().toString().trim();

        // Example: old "abc" and new "abc" give the same-password toast and no request; this check
        // runs before the confirmation check.
        if(mOldPwd.equals(mNewPwd)) {
            AlertToast.showAlert(this, getString(R.string.cmty_modify_pwd_same));
            return;
        }
        // Example: new "abc1" with confirmation "abc2" stops here with the mismatch toast.
        if (!mNewPwd.equals(mNewPwdConfirm)) {
            AlertToast.showAlert(this, getString(R.string.cmty_modify_pwd_new_pwd_not_same));
            return;
        }

        int ret = -1;
        if(mCmntyUserInterface != null) {
            String username = mCmntyUserInterface.getUserName();
            // 校验密码
            boolean pwdPass = mCmntyUserInterface.verifyUserPwd(username, mOldPwd);
            if(!pwdPass){
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_old_error));
                return;
            }
            // 修改密码
            ret = mCmntyUserInterface.modifyUserPwd(mOldPwd, mNewPwd);
        }

        // Any nonzero return, including the -1 left when the interface is null, reports failure at
        // once without the dialog; removeTimeOut clears a timeout still pending from an earlier
        // click.
        if(ret != 0){
            Log.Activity.e("DEBUG modify password failed, ret = " + ret);
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_failed));
            return;
        }

        // Whichever comes first, the result event or the timeout message, dismisses the dialog;
        // the event path also removes the timeout.
        startTimeOut();
        showLoadingDialog();
    }

    private void setButtonEnableListener() {
        // 初始化按钮 tag，TAG 非 null，TAG 值都为 true 则：ENABLE，否则 disable
        mBtOk.setTag(R.string.cmty_modify_pwd_old_edit_hint, false);
        mBtOk.setTag(R.string.cmty_modify_pwd_new_edit_hint, false);
        mBtOk.setTag(R.string.cmty_modify_pwd_new_confirm_edit_hint, false);
        mBtOk.setEnabled(false);

        mEdOldPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher combines its own fresh emptiness with the other two fields' stored
                // tags. Example: old and new already typed, then "x" in confirm enables OK;
                // deleting that "x" disables it again.
                boolean empty = (s == null || s.length() <= 0);
                mBtOk.setEnabled(!empty
                        && (boolean)mBtOk.getTag(R.string.cmty_modify_pwd_new_edit_hint)
                        && (boolean)mBtOk.getTag(R.string.cmty_modify_pwd_new_confirm_edit_hint));
                // The order of setEnabled and setTag doesn't matter, because this watcher reads
                // only the other two tags.
                mBtOk.setTag(R.string.cmty_modify_pwd_old_edit_hint, !empty);
            }
        });

        mEdNewPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = (s == null || s.length() <= 0);
                mBtOk.setEnabled(!empty
                        && (boolean)mBtOk.getTag(R.string.cmty_modify_pwd_old_edit_hint)
                        && (boolean)mBtOk.getTag(R.string.cmty_modify_pwd_new_confirm_edit_hint));
                mBtOk.setTag(R.string.cmty_modify_pwd_new_edit_hint, !empty);
            }
        });

        mEdNewPwdConfirm.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = (s == null || s.length() <= 0);
                mBtOk.setEnabled(!empty
                        && (boolean)mBtOk.getTag(R.string.cmty_modify_pwd_old_edit_hint)
                        && (boolean)mBtOk.getTag(R.string.cmty_modify_pwd_new_edit_hint));
                // Every watcher writes only its own tag, so the three tags always mirror the
                // current emptiness of the three fields.
                mBtOk.setTag(R.string.cmty_modify_pwd_new_confirm_edit_hint, !empty);
            }
        });
    }

    protected void showLoadingDialog() {
        // Configuration runs only once; a later show reuses the same dialog and animation.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.bsvw_please_wait),
                    R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(Color.WHITE);
            // Rotates 0 to 359 degrees around the drawable's center every 800 ms, repeating
            // Integer.MAX_VALUE times, so it keeps spinning for the whole wait.
            Animation myAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            myAnimation.setDuration(800);
            myAnimation.setRepeatCount(Integer.MAX_VALUE);
            myAnimation.setFillAfter(true);
            mLoadingDialog.setAnimation(myAnimation);
        }

        mLoadingDialog.show(this);
    }

    protected void dismissLoadingDialog() {
        // Does nothing when no dialog was ever built, so onStop and the event cases can call it
        // unconditionally.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isShowLoadingDialog() {
        // True only when the dialog has been built and is currently visible.
        return mLoadingDialog != null && mLoadingDialog.isVisible();
    }

    private void startTimeOut() {
        // Created lazily on the first accepted request, then reused.
        if(mTimeOutHandler == null){
            mTimeOutHandler = new TimeOutHandler(this);
        }

        // A second accepted click posts a second message; removeTimeOut removes both, since it
        // matches on the code.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_PWD, TIMEOUT_DELAY);
    }

    private void removeTimeOut(){
        if(mTimeOutHandler != null){
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_PWD);
        }
    }

    /**
     * Static and holding only a weak reference, so a pending 60-second message does not keep the
     * fragment in memory; once the fragment is collected the message does nothing.
     */
    private static class TimeOutHandler extends Handler{
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment){
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyPwdFragment cmtyModifyPwdFragment = (CmtyModifyPwdFragment) fragmentWeakReference.get();
            if(cmtyModifyPwdFragment == null){
                return;
            }

            // The dialog is dismissed for any message, but the failure toast is shown only for the
            // timeout code.
            cmtyModifyPwdFragment.dismissLoadingDialog();
            if(TIMEOUT_TYPE_MODIFY_PWD == msg.what) {
                AlertToast.showAlert(cmtyModifyPwdFragment, getStringSafely(R.string.cmty_modify_pwd_failed));
            }
        }
    }

}
