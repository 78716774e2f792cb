/*
 * Drives the account login screen: it checks the typed name and password, asks the community user
 * interface to log in, then waits for kit events that report the outcome. A login that is accepted
 * shows a loading dialog and starts a 60-second timeout. A success event starts repeated checks
 * through CmtyAccountHelper until the account is valid, and then opens the main page. A failure
 * event, or the timeout, closes the dialog and sets mLoginErr so that later events are ignored.
 * The mFlag value read from the extras decides whether the name is prefilled and whether logging
 * in as the current user is refused.
 */
package com.galmevo.community.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.helper.CmtyAccountHelper;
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
 * PG账号登录界面
 *
 */
public class CmtyLoginFragment extends BaseFragment implements KitEventHandler {
    /** 普通输入账号密码界面，只允许输入一个账号和密码 */
    public static final int FLAG_INPUT_NORMAL = 0;
    /** 进入此界面需要输入密码，没有输入账号一项 */
    public static final int FLAG_INPUT_PWD = 1;
    /** 组合动画进来 */
    public static final int FLAG_FROM_GESTURE = 2;
    /** 用于切换账号跳转过来 */
    public static final int FLAG_SWITCH_USER = 3;

    /**
     * Bundle key for the entry mode; showThisPage writes it and initField reads it, with
     * FLAG_INPUT_NORMAL as the default.
     */
    protected static final String KEY_ACC_FLAG = "account.login.flag";
    private static final int MAX_LINKAGE_USER_NAME_LEN = 16;
    /**
     * Request code passed to the retrieve-password page, and matched again in onActivityResult.
     */
    private final int REQUEST_RESET_PWD_OK = 20001;
    private static final int TIMEOUT_DELAY = 60 * 1000;
    /** 超时处理 类型 : 登录 */
    protected static final int TIMEOUT_TYPE_LOGIN = 1;

    /**
     * Created the first time startTimeOut runs; it holds only a weak reference to this fragment.
     */
    private TimeOutHandler mTimeOutHandler;


    private int mFlag;

    // 用户名输入框
    private ClearableLinedEditText mEdUserName;
    // 密码输入框
    private ClearableLinedEditText mEdPwd;
    // 登录按钮
    private Button mBtLogin;
    private MsgDialogFragment mLoadingDialog = null;

    private String mUserName;
    private String mPwd;
    /**
     * Set when a failure event arrives or the timeout fires; while true, a later success event
     * does not start the validity check.
     */
    protected boolean mLoginErr;
    /**
     * Guards against starting a second check loop when the success event arrives more than once;
     * doLogin clears it for each new attempt.
     */
    private boolean mPostChecking = false;

    private CmntyUserInterface mCmntyUserInterface;

    /**
     * Uses single-top start, so opening this page again may reuse an existing instance, which then
     * reads the new flag.
     */
    public static void showThisPage(Context context, int flag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACC_FLAG, flag);
        SimpleActivity.startFragmentSingleTop(context, CmtyLoginFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_user_login_title));
        // Any missing or unknown flag behaves as the normal mode, because every later test
        // compares against the specific constants.
        mFlag = mExtra.getInt(KEY_ACC_FLAG, FLAG_INPUT_NORMAL);
    }

    @Override
    protected boolean initDatas() {
        // The interface is set only when the shared factory is a CmntyApiFactory and returns a
        // non-null interface; returning false reports that the page has no login backend.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory lnkgFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface lnkgInterface = lnkgFactory.getLnkgInterface();
            if (lnkgInterface != null) {
                mCmntyUserInterface = lnkgInterface;
            }
        }
        return mCmntyUserInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_login);
    }

    @Override
    protected void initView() {
        mEdUserName = (ClearableLinedEditText) findViewById(R.id.cmty_login_user_name);
        mEdPwd = (ClearableLinedEditText) findViewById(R.id.cmty_login_pwd);
        mBtLogin = (Button) findViewById(R.id.cmty_login_login);

        mEdUserName.setHint(R.string.cmty_user_edit_hint);
        mEdUserName.setShowLenLimit(false);
        mEdUserName.setAlwaysShowCrossDel(false);
        mEdUserName.setMaxLength(MAX_LINKAGE_USER_NAME_LEN);

        mEdPwd.setHint(R.string.cmty_user_pwd_edit_hint);
        mEdPwd.setShowLenLimit(false);
        mEdPwd.setAlwaysShowCrossDel(false);
        mEdPwd.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 设置点击事件
        setOnClickListener(mBtLogin, findViewById(R.id.cmty_login_retrieve_pwd),
                findViewById(R.id.cmty_login_register));
        // 设置编辑框监听
        setButtonEnableListener();

        // The name is prefilled in password-only mode, and also in gesture mode unless the current
        // user is a weak user.
        if (mFlag == FLAG_INPUT_PWD || (!mCmntyUserInterface.isWeakUser() && mFlag == FLAG_FROM_GESTURE)) {
            // 直接设置当前用户名
            mEdUserName.setInputText(mCmntyUserInterface.getUserName());
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending timeout message so it cannot fire, show a toast and log out after
        // the view is gone.
        removeTimeOut();
        dismissLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are registered on resume and all removed on pause, so results that arrive while
        // the page is paused are not delivered here; the timeout can still fire.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 531);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 532);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 544);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int serialNum, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, serialNum, errCode);
        // Only a login started by doLogin shows the dialog, so events that arrive with no attempt
        // pending, or after a timeout or failure has closed the dialog, are dropped.
        if (!isShowLoadingDialog()) {
            return;
        }

        switch (eventId) {
            case 531:
                if (mLoginErr || mPostChecking) {
                    return;
                }
                mPostChecking = true;
                // Each run of the posted task calls postLoopCheckValidData, which acts only after
                // the helper reports the entered name as valid.
                UiShareData.sPrivProvider.cleanLocalEmail();
                // PG平台登录成功事件
                // 延迟一段时间去检测token，防止因获取token延迟导致检测不到登录状态
                postLoopTimes(new Runnable() {

                    @Override
                    public void run() {
                        postLoopCheckValidData();
                    }
                }, 1000, 1000, 5);

                break;
            // Falls through: event 544 is handled exactly like a login failure. A missing error
            // text falls back to the generic failure string.
            case 532:
                // PG平台登录失败事件
            case 544:
                removeTimeOut();
                dismissLoadingDialog();
                String errMsg = CmtyMenuUtils.getLnkgErrMsg(errCode);
                AlertToast.showAlert(this, TextUtils.isEmpty(errMsg) ? getStringSafely(R.string.cmty_login_failed) : errMsg);
                mLoginErr = true;
                break;
            default:
                break;
        }
    }

    /**
     * Stays silent while the account is not valid yet, so a run that finds no token leaves the
     * dialog and the timeout in place for the next run or for the timeout.
     */
    private void postLoopCheckValidData() {
        if (CmtyAccountHelper.getHelper().checkValid(mUserName)) {
            if (isFinishing()) {
                return;
            }
            removeTimeOut();
            dismissLoadingDialog();
            // token可用,跳转主界面
            CmtyLogicUiUtil.getInstance().setUserName(mUserName);
            // Closes the account-management activity, if one is open, before this page finishes,
            // so neither remains when the main page opens.
            ActivityManager.getInstance().finishSingleFragmentActivity(CmtyAccountManageFragment.class.getName());
            finish();
            UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.cmty_login_login == id) {
            onClickLogin();
        } else if (R.id.cmty_login_retrieve_pwd == id) {
            onRetrievePwd();
        } else if (R.id.cmty_login_register == id) {
            onClickRegister();
        }
    }

    /**
     * A return of 0 means the request was accepted and the result will come as an event. Any other
     * value, including -1 when there is no interface, fails at once with a toast.
     */
    private void doLogin() {
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.loginUser(mUserName, mPwd);
        }
        if (ret != 0) {
            Log.Activity.e("DEBUG login failed, ret = " + ret);
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_login_failed));
        } else {
            startTimeOut(TIMEOUT_TYPE_LOGIN);
            showLoadingDialog();
            // Both guards are reset here, so a new attempt after a failure or a timeout can react
            // to success events again.
            mLoginErr = false;
            mPostChecking = false;
        }
    }

    /**
     * Logs non-zero results only; the timeout path calls this and does not check the outcome.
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
     * Inputs are trimmed before the empty check, so a name of only spaces enables the button but
     * is rejected here with a toast.
     */
    private void onClickLogin() {
        UiUtils.View.tryHideSoftInput(getContext(), mBtLogin);
        // 检查用户名不能为空
        mUserName = mEdUserName.getInputEditView().getText().toString().trim();
        if (SysUtils.Text.isEmpty(mUserName)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.cmty_err_user_name_empty));
            return;
        }
        // 检查密码不能为空
        mPwd = mEdPwd.getInputEditView().getText().toString().trim();
        if (SysUtils.Text.isEmpty(mPwd)) {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_pwd_not_empty));
            return;
        }

        // In switch-user mode, logging in again as the current user is refused. The name comes
        // from the interface, or from CmtyLogicUiUtil when there is no interface.
        if (mFlag == FLAG_SWITCH_USER) {
            if (mCmntyUserInterface != null) {
                if (SysUtils.Text.equals(mUserName, mCmntyUserInterface.getUserName())) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.cmty_login_repeat));
                    return;
                }
            } else {
                if (SysUtils.Text.equals(mUserName, CmtyLogicUiUtil.getInstance().getUserName())) {
                    AlertToast.showAlert(ThemeManager.getString(R.string.cmty_login_repeat));
                    return;
                }
            }
        }

        // 可以尝试进行登录操作
        doLogin();
    }

    /**
     * 找回密码
     */
    protected void onRetrievePwd() {
        // The result returns through onActivityResult with REQUEST_RESET_PWD_OK.
        UiShareData.sPrivProvider.gotoRetrievePwdPage(this, null, REQUEST_RESET_PWD_OK);
    }

    /**
     * 注册
     */
    protected void onClickRegister() {
        UiShareData.sCmpgManager.gotoRegisterPage(getContext(), new Bundle());
    }

    /***
     * 设置编辑框监听，当输入框输入内容为空时，不能点击登录按钮
     */
    private void setButtonEnableListener() {
        // Each field's non-empty state is kept as a Boolean tag on the button, keyed by that
        // field's hint resource id, so each watcher can read the other field's state.
        mBtLogin.setTag(R.string.cmty_user_edit_hint, false);// 账号名
        mBtLogin.setTag(R.string.cmty_user_pwd_edit_hint, false);// 密码
        mBtLogin.setEnabled(false);
        mEdUserName.getInputEditView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入内容是否为空
                boolean ret = !(s != null && s.length() > 0);
                // Enabled only if this field is non-empty and the password tag is true. Example:
                // typing "a" with an empty password leaves the button disabled, and typing a
                // password then enables it.
                mBtLogin.setEnabled(ret == false && (boolean) mBtLogin.getTag(R.string.cmty_user_pwd_edit_hint));
                mBtLogin.setTag(R.string.cmty_user_edit_hint, ret == false);

            }
        });
        mEdPwd.getInputEditView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入内容是否为空
                boolean ret = !(s != null && s.length() > 0);
                // Mirror of the name watcher: the button is enabled only if the password is
                // non-empty and the name tag is true.
                mBtLogin.setEnabled(ret == false && (boolean) mBtLogin.getTag(R.string.cmty_user_edit_hint));
                mBtLogin.setTag(R.string.cmty_user_pwd_edit_hint, ret == false);
            }
        });
    }

    /**
     * The dialog is built once and reused for later attempts. It cannot be cancelled by the user,
     * so it closes only through a result event, the timeout or onDestroyView.
     */
    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(
                    getString(R.string.cmty_login_doing), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // A full turn around the icon's centre, 800 ms per turn, repeated Integer.MAX_VALUE
            // times so it keeps spinning while shown.
            Animation rotateY = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateY.setDuration(800);
            rotateY.setRepeatCount(Integer.MAX_VALUE);
            rotateY.setFillAfter(true);
            mLoadingDialog.setAnimation(rotateY);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setTouchCancelEnable(false);
        }
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Used as the marker that a login attempt is still waiting for its result.
     */
    private boolean isShowLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
            return true;
        }
        return false;
    }

    protected void startTimeOut(int what) {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Every call queues a new message; removeTimeOut clears only TIMEOUT_TYPE_LOGIN messages.
        mTimeOutHandler.sendEmptyMessageDelayed(what, TIMEOUT_DELAY);
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_LOGIN);
        }
    }

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed fragment alive;
     * if the fragment has been collected, the message is ignored.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyLoginFragment act = (CmtyLoginFragment) fragmentWeakReference.get();
            if (act == null) {
                return;
            }
            act.dismissLoadingDialog();
            int what = msg.what;
            switch (what) {
                case CmtyLoginFragment.TIMEOUT_TYPE_LOGIN:
                    // On timeout, pending posted checks are removed, the user is told, and a
                    // logout is requested so a late success does not leave a session open.
                    // mLoginErr then blocks any later success event.
                    act.removeAllPost();
                    AlertToast.showAlert(act, getStringSafely(R.string.cmty_register_login_timeout));
                    act.doLogout();
                    act.mLoginErr = true;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // 当前界面就位栈底的时候，返回键，退出应用程序
        if (ActivityManager.getInstance().getBottomFragment() == this) {
            ActivityManager.getInstance().appExit();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the name field stays as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_RESET_PWD_OK:
                 showAlertCenter(getStringSafely(R.string.bsvw_has_send_pwd_to_mail));
                // 返回用户名不为空就设置用户名
                if (data != null) {
                    // A name returned by the reset page replaces the typed name, and focus moves
                    // to the password field so the user can type the new password.
                    String userName = data.getStringExtra("resetInputName");
                    if (!TextUtils.isEmpty(userName)) {
                        mEdUserName.setInputText(userName);
                        mEdPwd.requestFocus();
                    }
                }
                break;
            default:
                break;
        }
    }
}
