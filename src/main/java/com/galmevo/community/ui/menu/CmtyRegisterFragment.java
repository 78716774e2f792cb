/*
 * Runs the community sign-up screen: it reads user name, password, password confirmation and
 * nickname, and keeps the register button enabled only while all four fields hold text. A register
 * click trims and checks the input, then asks the user interface to create the user. When that
 * request is accepted, a loading dialog and a 60-second timeout stand in for the pending result.
 * Kit events 529 to 532 then drive the rest: a created user is logged in with the same
 * credentials, and a logged-in user is sent to the main page. The loading dialog's visibility is
 * the shared state that says whether a request is still pending, and only then are results acted
 * on.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;

/**
 * 社区-注册页面
 */
public class CmtyRegisterFragment extends BaseFragment implements KitEventHandler {
    /**
     * Length limit applied to the user-name field in initView.
     */
    private static final int MAX_LINKAGE_USER_NAME_LEN = 16;

    /* loading 类型值 */
    protected static final int TIMEOUT_TYPE_LOGIN = 2;
    /**
     * Message codes for TimeOutHandler: 1 marks a pending register and 2 a pending login. They
     * choose which timeout toast is shown and whether a logout follows.
     */
    private static final int TIMEOUT_TYPE_REGISTER = 1;
    /* loading 最长时间 */
    protected static final int TIMEOUT_DELAY = 60 *1000;

    /**
     * The four input widgets are bound in initView; their trimmed text is copied into the string
     * fields below on each register click.
     */
    protected ClearableLinedEditText mEdUserName;
    protected ClearableLinedEditText mEdPwd;
    protected ClearableLinedEditText mEdPwdConfirm;
    protected ClearableLinedEditText mEdNickName;

    /**
     * Besides handling clicks, this button carries four Boolean tags keyed by the hint string ids,
     * one "field is non-empty" flag per input.
     */
    protected Button mBtRegister;
    private CmntyUserInterface mCmntyUserInterface;
    /**
     * Replaced on each showLoadingDialog call; isShowLoadingDialog reads it to decide whether kit
     * events still matter.
     */
    private MsgDialogFragment mLoadingDialog = null;
    /**
     * Created lazily on the first startTimeOut call and reused afterwards.
     */
    private TimeOutHandler mTimeOutHandler;

    /* 用户名 */
    protected String mUserName;
    /* 密码 */
    protected String mPwd;
    /* 确认密码 */
    protected String mPwdConfirm;
    /* 昵称 */
    protected String mNickname;
    /* 用户协议 web url */
    protected String mPolicyTermsUrl;

    /**
     * Hosts this fragment inside a SimpleActivity with the given arguments.
     */
    public static void showThisPage(Context context, Bundle bundle) {
        SimpleActivity.startFragment(context, CmtyRegisterFragment.class, bundle);
    }

    @Override
    protected void initField() {
        setTitle(R.string.cmty_user_register_title);
        // Read once here; initView hides the agreement row when it is empty. onClickLicense asks
        // the provider again instead of using this copy.
        this.mPolicyTermsUrl = UiShareData.sPrivProvider.getPolicyTermsUrl();
    }

    @Override
    protected boolean initDatas() {
        // The user interface is only taken from a CmntyApiFactory; with any other factory, or a
        // null result, the field stays null and this returns false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface mgtCmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (mgtCmntyUserInterface != null) {
                mCmntyUserInterface = mgtCmntyUserInterface;
            }
        }

        return mCmntyUserInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_register);
    }

    @Override
    protected void initView() {
        mEdUserName = (ClearableLinedEditText) findViewById(R.id.cmty_register_user_name);
        mEdPwd = (ClearableLinedEditText) findViewById(R.id.cmty_register_pwd);
        mEdPwdConfirm = (ClearableLinedEditText) findViewById(R.id.cmty_register_pwd_confirm);
        mEdNickName = (ClearableLinedEditText) findViewById(R.id.cmty_register_nick_name);
        mBtRegister = (Button) findViewById(R.id.cmty_register_register);

        int headerTextColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc, Integer.MIN_VALUE);

        mEdUserName.setHint(R.string.cmty_user_edit_hint);
        mEdUserName.setShowLenLimit(false);
        mEdUserName.setColorInputHint(headerTextColor);
        mEdUserName.setAlwaysShowCrossDel(false);
        mEdUserName.setMaxLength(MAX_LINKAGE_USER_NAME_LEN);

        mEdPwd.setHint(R.string.cmty_user_pwd_edit_hint);
        mEdPwd.setShowLenLimit(false);
        mEdPwd.setColorInputHint(headerTextColor);
        mEdPwd.setAlwaysShowCrossDel(false);
        // Masks the typed password; the confirmation field below gets the same input type.
        mEdPwd.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEdPwdConfirm.setHint(R.string.cmty_user_pwd_confirm_edit_hint);
        mEdPwdConfirm.setShowLenLimit(false);
        mEdPwdConfirm.setColorInputHint(headerTextColor);
        mEdPwdConfirm.setAlwaysShowCrossDel(false);
        mEdPwdConfirm.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEdNickName.setHint(R.string.cmty_user_nick_name_edit_hint);
        mEdNickName.setShowLenLimit(false);
        mEdNickName.setColorInputHint(headerTextColor);
        mEdNickName.setAlwaysShowCrossDel(false);

        View llLicenseAgreement = findViewById(R.id.cmty_register_ll_license_agreement);
        // INVISIBLE rather than GONE, so the row still takes up its space in the layout.
        if (llLicenseAgreement != null && SysUtils.Text.isEmpty(mPolicyTermsUrl)) {
            llLicenseAgreement.setVisibility(View.INVISIBLE);
        }

        // All three views report clicks to baseViewOnClickListerCallBack, which tells them apart
        // by view id.
        setOnClickListener(mBtRegister, findViewById(R.id.cmty_register_license_agreement),
                findViewById(R.id.cmty_register_exit_account_login));

        // Leaves the button disabled until every field has text.
        setButtonEnableListener();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for the four account result events only while the page is resumed; onCompatPause
        // drops every registration for this handler at once.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 529);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 530);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 531);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 532);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending timeout messages first, so no timeout toast or logout runs after the
        // view is gone.
        removeTimeOut();
        dismissLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onKitEventReceived(int eventId, int sender, int ret) {
        UiUtils.Dev.logKitEvent(this, eventId, sender, ret);

        // Results only count while a register or login is pending, which is shown by a visible
        // loading dialog. Any event that arrives after a timeout has dismissed the dialog is
        // ignored.
        if (!isShowLoadingDialog()) {
            return;
        }

        switch (eventId) {
            // user created
            case 529:
                // Chains straight into login with the stored mUserName and mPwd; doLogin replaces
                // the dialog text and starts the login timeout.
                removeTimeOut();
                doLogin();
                break;
            // user create failed
            case 530:
                removeTimeOut();
                dismissLoadingDialog();
                // Turns the result code into a message; an empty message falls back to the generic
                // register-failed text.
                String errMsg = CmtyMenuUtils.getLnkgErrMsg(ret);
                AlertToast.showAlert(this, TextUtils.isEmpty(errMsg) ? getStringSafely(R.string.cmty_register_failed) : errMsg);
                break;
            // user logged in
            case 531:
                // After a successful login, opens the main page, records the user name, and closes
                // the login and account-management pages that may still be behind this one.
                UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
                CmtyLogicUiUtil.getInstance().setUserName(mUserName);
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLoginFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyAccountManageFragment.class.getName());
                removeTimeOut();
                dismissLoadingDialog();
                finish();
                break;
            // user login failed
            case 532:
                removeTimeOut();
                dismissLoadingDialog();
                String errMsg1 = CmtyMenuUtils.getLnkgErrMsg(ret);
                AlertToast.showAlert(this, TextUtils.isEmpty(errMsg1) ? getStringSafely(R.string.cmty_login_failed) : errMsg1);
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int vid = v.getId();
        if (R.id.cmty_register_register == vid) {
            onClickRegister();
        } else if (R.id.cmty_register_license_agreement == vid) {
            onClickLicense();
        } else if (R.id.cmty_register_exit_account_login == vid) {
            onClickLogin();
        }
    }

    /**
     * A result of 0 only means the request was accepted; the real outcome arrives later as event
     * 529 or 530. A null interface keeps ret at -1 and is reported like any other failure.
     */
    protected void doRegister() {
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.createUser(mUserName, mPwd, mNickname);
        }

        if (ret != 0) {
            Log.Activity.e("DEBUG register failed, ret = " + ret);
            dismissLoadingDialog();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_register_failed));
        } else {
            // Both the timeout and the dialog must be in place, because onKitEventReceived ignores
            // results while no dialog is visible.
            startTimeOut(TIMEOUT_TYPE_REGISTER);
            showLoadingDialog(getStringSafely(R.string.cmty_register_doing));
        }
    }

    /**
     * Works like doRegister, but the outcome arrives later as event 531 or 532 and the timeout is
     * tagged as a login.
     */
    private void doLogin() {
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.loginUser(mUserName, mPwd);
        }

        if (ret != 0) {
            Log.Activity.e("DEBUG login failed, ret = " + ret);
            dismissLoadingDialog();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_login_failed));
        } else {
            startTimeOut(TIMEOUT_TYPE_LOGIN);
            showLoadingDialog(getStringSafely(R.string.cmty_login_doing));
        }
    }

    /**
     * Called only from the login timeout; a failure here is just logged, and the user is not told.
     */
    private void doLogout() {
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.logoutUser(mUserName);
        }

        if (ret != 0) {
            Log.Activity.e("DEBUG logout failed, ret = " + ret);
        }
    }

    /**
     * 点击注册触发
     */
    protected void onClickRegister() {
        // Hides the keyboard so the toast or loading dialog is not covered.
        UiUtils.View.tryHideSoftInput(getContext(), mBtRegister);


        // The values are kept in fields because doLogin reuses mUserName and mPwd after the user
        // is created.
        mUserName = mEdUserName.getInputEditView().getText().toString().trim();
        mPwd = mEdPwd.getInputEditView().getText().toString().trim();
        mPwdConfirm = mEdPwdConfirm.getInputEditView().getText().toString().trim();
        mNickname = mEdNickName.getInputEditView().getText().toString().trim();

        if (SysUtils.Text.isEmpty(mUserName)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.cmty_err_user_name_empty));
            return;
        }

        // The mismatch check comes before the empty check. A password of "  " with a blank
        // confirmation trims to "" and "", which match, so the empty-password message is shown.
        // The nickname is not checked here, so a nickname of spaces goes through as "".
        if (!mPwd.equals(mPwdConfirm)) {
            AlertToast.showAlert(getContext(), getString(R.string.cmty_register_input_not_same));
            return;
        }

        if (SysUtils.Text.isEmpty(mPwd)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_pwd_not_empty));
            return;
        }

        doRegister();
    }

    private void onClickLicense() {
        // Opens the agreement web page with the provider's current URL.
        CmpgWebViewFragment.showPolicyTermsPage(getContext(), UiShareData.sPrivProvider.getPolicyTermsUrl());
    }

    private void onClickLogin() {
        // Switches to the login page and closes this one, so Back does not return here.
        UiShareData.sCmpgManager.gotoLoginPage(getContext(), null, 0);
        finish();
    }

    /**
     * Each field's watcher enables the button only when its own text is non-empty and the other
     * three flags are true, and then stores its own flag. For example, after the name, password
     * and confirmation are filled, typing the first nickname character sees three true flags and
     * enables the button.
     */
    private void setButtonEnableListener() {
        // All flags start false to match the empty fields; the casts in the watchers depend on
        // these Boolean values being set before any text changes.
        mBtRegister.setTag(R.string.cmty_user_edit_hint, false);
        mBtRegister.setTag(R.string.cmty_user_pwd_edit_hint, false);
        mBtRegister.setTag(R.string.cmty_user_pwd_confirm_edit_hint, false);
        mBtRegister.setTag(R.string.cmty_user_nick_name_edit_hint, false);
        mBtRegister.setEnabled(false);
        mEdUserName.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only null or zero length counts as empty, so text made only of spaces still
                // enables the button; onClickRegister trims it later.
                boolean empty = s == null || s.length() <= 0;
                mBtRegister.setEnabled(!empty
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_confirm_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_nick_name_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_edit_hint, !empty);
            }
        });
        mEdPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s == null || s.length() <= 0;
                // Same rule as the user-name watcher, with the password's own flag left out of the
                // check.
                mBtRegister.setEnabled(!empty
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_confirm_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_nick_name_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_pwd_edit_hint, !empty);
            }
        });
        mEdPwdConfirm.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                boolean empty = s == null || s.length() <= 0;
                // Same rule, with the confirmation's own flag left out of the check.
                mBtRegister.setEnabled(!empty
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_nick_name_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_pwd_confirm_edit_hint, !empty);
            }
        });
        mEdNickName.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                boolean empty = s == null || s.length() <= 0;
                // Same rule, with the nickname's own flag left out of the check.
                mBtRegister.setEnabled(!empty
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_edit_hint)
                        && (boolean) mBtRegister.getTag(R.string.cmty_user_pwd_confirm_edit_hint));
                mBtRegister.setTag(R.string.cmty_user_nick_name_edit_hint, !empty);
            }
        });
    }

    /**
     * Any existing dialog is dismissed before a new one is built, so at most one loading dialog is
     * shown at a time.
     */
    protected void showLoadingDialog(String tips) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = DialogFactory.buildMsgDialog(tips, R.drawable.comm_loading);
        mLoadingDialog.setViewHzMode(false);
        mLoadingDialog.setStyle((byte) 2);
        mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

        // Spins the loading icon about its centre, 0 to 359 degrees every 800 ms, repeating.
        RotateAnimation animation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        mLoadingDialog.setAnimation(animation);

        // The user cannot cancel the dialog; a dismissed dialog would make pending results be
        // ignored.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setMsgContent(tips);
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Is true only while the current dialog exists and is visible; this is the gate used by
     * onKitEventReceived.
     */
    private boolean isShowLoadingDialog() {
        return mLoadingDialog != null && mLoadingDialog.isVisible();
    }

    protected void startTimeOut(int what) {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }

        // Each call queues another message tagged with what; removeTimeOut clears both the
        // register and login tags.
        mTimeOutHandler.sendEmptyMessageDelayed(what, TIMEOUT_DELAY);
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_REGISTER);
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_LOGIN);
        }
    }

    /**
     * Static and holding only a weak reference, so a pending 60-second message does not keep the
     * fragment alive.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns early when the fragment has already been collected.
            CmtyRegisterFragment fragment = (CmtyRegisterFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }

            // Dismissing the dialog also makes any late result event be ignored.
            fragment.dismissLoadingDialog();

            if (TIMEOUT_TYPE_REGISTER == msg.what) {
                AlertToast.showAlert(fragment,
                        BaseFragment.getStringSafely(R.string.cmty_register_register_timeout ));
            } else if (TIMEOUT_TYPE_LOGIN == msg.what) {
                AlertToast.showAlert(fragment,
                        BaseFragment.getStringSafely(R.string.cmty_register_login_timeout ));
                // A login that timed out is followed by a logout for the same user name.
                fragment.doLogout();
            }
        }
    }
}
