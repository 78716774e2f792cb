/*
 * Lets the user ask the server to email a password reset for an account, then reports the outcome
 * or returns to the caller. The reset button is enabled only while both inputs are non-empty, and
 * the email format is checked on click. doRetrievePwd sends an HTTPS GET with the account, email,
 * mode, app name and language; the request's start arms a 30-second timer, and the response or
 * error becomes a result code. Timeout and result messages both go to TimeOutHandler, which hides
 * the spinner and either finishes with RESULT_OK or shows a toast for the failure.
 */
package com.galmevo.aprivate.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.utils.CloudUrl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivRetrievePwdFragment extends BaseFragment {
    /**
     * Started for a result: the caller gets RESULT_OK with the extra "resetInputName" only when
     * the server reports success; other outcomes keep this page open.
     */
    public static void showThisPage(BaseFragment fragment, Bundle bundle, int requestCode) {
        SimpleActivity.startFragmentForResult(fragment, PrivRetrievePwdFragment.class, bundle, requestCode);
    }

    /**
     * The two what codes TimeOutHandler handles: a local timeout, and a server result carried in
     * arg1.
     */
    private static final int MSG_WHAT_RETRIEVE_PWD_TIMEOUT = 1;
    private static final int MSG_WHAT_RETRIEVE_PWD_RESULT = 2;

    // 重置密码请求超时时间
    private static final int TIMEOUT_DELAY = 1000 * 30;
    // 提示显示时间
    private static final int TIPS_TIME = 1000 * 4;

    private ClearableLinedEditText mEdUserName;
    private ClearableLinedEditText mEdEmail;
    private Button mBtRetrievePwd;
    private TextView mTvNoEmail;

    private MsgDialogFragment mLoadingDialog = null;
    private TimeOutHandler mTimeOutHandler;
    /**
     * Trimmed input captured on click and read by doRetrievePwd; mTrsUserName is the name the
     * caller passed in.
     */
    private String mUserName;
    private String mTrsUserName;
    private String mEmail;
    /**
     * Read from the extras with true as the default; false locks the name field in initView.
     */
    private boolean mAllowModifyName = true;

    @Override
    protected boolean initDatas() {
        // 默认初始化成功
        return true;
    }

    @Override
    protected void initField() {
        // 初始化顶部栏标题
        setTitle(R.string.priv_retrieve_title);
        // 获取外部传递的参数
        mTrsUserName = mExtra.getString("k.user.name");
        mAllowModifyName = mExtra.getBoolean("k.user.name.modify", true);
    }

    @Override
    protected void setContent() {
        // 设置当前页面的布局
        setContentView(R.layout.priv_layout_retrieve_pwd);
    }

    @Override
    protected void initView() {
        mEdUserName = (ClearableLinedEditText) findViewById(R.id.priv_retrieve_pwd_user_name);
        mEdEmail = (ClearableLinedEditText) findViewById(R.id.priv_retrieve_pwd_mail);
        mBtRetrievePwd = (Button) findViewById(R.id.priv_retrieve_pwd_reset);
        mTvNoEmail = (TextView) findViewById(R.id.priv_retrieve_pwd_help);
        mEdUserName.setHint(R.string.bsvw_user_name);
        mEdUserName.setShowLenLimit(false);
        mEdUserName.setAlwaysShowCrossDel(false);
        mEdEmail.setHint(R.string.priv_retrieve_email_hint);
        mEdEmail.setShowLenLimit(false);
        mEdEmail.setAlwaysShowCrossDel(false);
        // The reset button and the help text both send clicks to baseViewOnClickListerCallBack.
        setOnClickListener(mBtRetrievePwd, mTvNoEmail);
        // Must run before the locked-name branch below, because it resets both input tags to false
        // and disables the button.
        setButtonEnableListener();
        // 设置用户名
        mEdUserName.setInputText(SysUtils.Text.stringNotNull(mTrsUserName));

        // 如果不允许修改用户名，则只能修改邮箱
        if (!mAllowModifyName) {
            mEdUserName.getInputEditView().setEnabled(false);
            mEdEmail.getInputEditView().requestFocus();
            mEdUserName.setShowCrossDel(false);
            // The locked name field cannot be typed in, so its watcher may never mark it filled;
            // setting its tag to true lets the email watcher alone enable the button.
            mBtRetrievePwd.setTag(R.string.bsvw_user_name, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending timeout and hides the spinner when the page leaves the screen; a
        // response arriving later still posts a result message through dispatchResult.
        removeTimeOut();
        dismissLoadingDialog();
    }


    // ------------------------------------------------------
    // #################### 事件回调处理函数 ####################
    // ------------------------------------------------------


    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        final int viewId = view.getId();
        if (R.id.priv_retrieve_pwd_reset == viewId) {
            onClickRetrievePwd();
        } else if (R.id.priv_retrieve_pwd_help  == viewId) {
            onClickNoEmail();
        }
    }

    /**
     * 执行重置密码请求并显示Loading框
     */
    private void doRetrievePwd() {
        // Query parameters keyed by the ResetPwdRequest names; type is "0" for email and mode is
        // "resetpasswd".
        Map<String, String> params = new HashMap<>();
        // 用户名
        params.put(ResetPwdRequest.KEY_USER_NAME, mUserName);
        // 重置密码类型 -- email
        params.put(ResetPwdRequest.KEY_TYPE, String.valueOf(ResetPwdRequest.TYPE_EMAIL));
        // 邮箱
        params.put(ResetPwdRequest.KEY_CONTACTS, mEmail);
        // 模式 -- resetpasswd
        params.put(ResetPwdRequest.KEY_MODE, ResetPwdRequest.MODE_RST_PWD);
        // 应用名称
        params.put(ResetPwdRequest.KEY_APP_NAME, getString(R.string.app_name));
        // 语言
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            // The language parameter is "0" when the current language matches Chinese and "1"
            // otherwise.
            params.put(ResetPwdRequest.KEY_LANGUAGE, String.valueOf(ResetPwdRequest.LANGUAGE_CN));
        } else {
            params.put(ResetPwdRequest.KEY_LANGUAGE, String.valueOf(ResetPwdRequest.LANGUAGE_EN));
        }

        // 开始请求
        CommHttpsHelper.getInstance().get(getRetrieveUrl(), params, new ICallBack<String>() {
            @Override
            public void onStart() {
                // The timer and spinner start only when the helper reports the request has begun,
                // so the 30 seconds are measured from there.
                startTimeOut();
                showLoadingDialog(getStringSafely(R.string.priv_retrieve_email_sending));
            }

            @Override
            public void onSuccess(String result) {
                Log.Activity.d("DEBUG result = " + result);
                // The timer is removed before dispatching so the timeout cannot also fire; a body
                // such as {"result":0} parses to RC_OK and is passed on as arg1.
                removeTimeOut();
                dispatchResult(new RetrievePwdResult(result).result);
            }

            @Override
            public void onFinish() {}

            @Override
            public void onError(Throwable throwable) {
                Log.Activity.e("DEBUG onError " + throwable.toString());
                // Any transport failure becomes RC_ERROR, -1, which handleMessage reports as a
                // failed send.
                removeTimeOut();
                dispatchResult(RetrievePwdResult.RC_ERROR);
            }

            @Override
            public void progress(String path, long current, long max) {}

            @Override
            public ResultType getResultType() {
                // Asks the helper for the raw body as a String, which RetrievePwdResult then
                // parses.
                return ResultType.TEXT_STR;
            }

            @Override
            public Class<String> getGenericClass() {
                return String.class;
            }
        });
    }

    /**
     * Wraps the server's numeric result code parsed from the response body.
     */
    private class RetrievePwdResult {
        public static final String KEY_RESULT = "result";
        public static final String KEY_ERROR_DESC = "errordesc";

        /**
         * Server codes: 0 success, 1 and 2 both shown as a parameter error, 3 too frequent; -1 is
         * used locally for any failure to get or read a code.
         */
        public static final int RC_OK = 0;
        public static final int RC_ERROR = -1;
        public static final int RC_WRONG_PARAMS = 1;
        public static final int RC_BIND_ERR = 2;
        public static final int RC_TOO_OFTEN = 3;

        @JSONField(name = RetrievePwdResult.KEY_RESULT)
        public int result;
        @JSONField(name = RetrievePwdResult.KEY_ERROR_DESC)
        public String errordesc;

        public RetrievePwdResult(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A missing "result" key or a body that is not valid JSON both yield RC_ERROR; for
                // example {"result":3} yields 3, RC_TOO_OFTEN.
                result = jsonObject.has(KEY_RESULT) ? jsonObject.getInt(KEY_RESULT) : RC_ERROR;
            } catch (JSONException e) {
                e.printStackTrace();
                result = RC_ERROR;
            }
        }
    }

    /**
     * Names and values of the query parameters that doRetrievePwd sends.
     */
    private class ResetPwdRequest {
        /**
         * Endpoint used by getRetrieveUrl when the data manager returns no domain name.
         */
        public static final String API_URL = "https://api.vendor.example/cgi-bin/linkuser";
        public static final String KEY_USER_NAME = "user_name";
        public static final String KEY_TYPE = "type";
        public static final String KEY_CONTACTS = "contacts";
        public static final String KEY_MODE = "mode";
        public static final String KEY_URL = "url";
        public static final String KEY_APP_NAME = "app_name";
        public static final String KEY_LANGUAGE = "language";
        // 重置密码方式
        // 邮箱重置密码
        public static final int TYPE_EMAIL = 0;
        // 手机重置密码
        public static final int TYPE_PHONE = 1;
        // 请求的模式
        // 重置密码
        public static final String MODE_RST_PWD = "resetpasswd";
        // 语言
        public static final int LANGUAGE_CN = 0;
        /**
         * Chosen in doRetrievePwd from the current app language.
         */
        public static final int LANGUAGE_EN = 1;
    }

    // ------------------------------------------------------
    // #################### 控件事件执行函数 ####################
    // ------------------------------------------------------

    /**
     * 重置密码
     */
    private void onClickRetrievePwd() {
        // Hides the keyboard before a toast or the loading dialog appears.
        UiUtils.View.tryHideSoftInput(getContext(), mBtRetrievePwd);
        // Stored in fields because doRetrievePwd reads them rather than taking arguments.
        mUserName = mEdUserName.getInputEditView().getText().toString().trim();
        mEmail = mEdEmail.getInputEditView().getText().toString().trim();
        // 检查邮箱，用户名不需要检查
        if (!SysUtils.Text.isEmailValid(mEmail)) {
            // An invalid address shows a toast and sends nothing.
            AlertToast.showAlert(this, getStringSafely(R.string.priv_retrieve_invalid_email_tips));
        } else {
            doRetrievePwd();
        }
    }

    /**
     * 没有邮箱
     */
    private void onClickNoEmail() {
        // Informational dialog whose only button dismisses it.
        final MsgDialogFragment dialogFragment = DialogFactory
                .buildMsgDialog(getStringSafely(R.string.priv_retrieve_pwd_help_desc), 0);
        dialogFragment.setTitle(getStringSafely(R.string.priv_retrieve_pwd_help_text));
        dialogFragment.setPositiveMsg(R.string.priv_retrieve_pwd_help_got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 设置重置密码按钮监听
     */
    private void setButtonEnableListener() {
        // 用户名和邮件都有输入时才能点击重置按钮
        // 用户名是否有输入
        mBtRetrievePwd.setTag(R.string.bsvw_user_name, false);
        // 邮件是否有输入
        mBtRetrievePwd.setTag(R.string.priv_retrieve_email_hint, false);
        // The button starts disabled; whether each field holds text is kept in two view tags keyed
        // by string resource ids, since View.setTag(int, Object) needs a resource id as its key.
        mBtRetrievePwd.setEnabled(false);
        // 用户名监听
        mEdUserName.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only when this field is non-empty and the email tag is true,
                // then records its own state; typing a name with the email empty leaves it
                // disabled until the email watcher sees text.
                boolean isEmpty = s == null || s.length() <= 0;
                mBtRetrievePwd.setEnabled(isEmpty ? false :
                        (boolean) mBtRetrievePwd.getTag(R.string.priv_retrieve_email_hint));
                mBtRetrievePwd.setTag(R.string.bsvw_user_name, !isEmpty);
            }
        });

        // 邮件监听
        mEdEmail.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = s == null || s.length() <= 0;
                // Mirror of the name watcher: clearing the email disables the button at once, and
                // typing one enables it only if the name tag is already true.
                mBtRetrievePwd.setEnabled(isEmpty ? false :
                        (boolean) mBtRetrievePwd.getTag(R.string.bsvw_user_name));
                mBtRetrievePwd.setTag(R.string.priv_retrieve_email_hint, !isEmpty);
            }
        });
    }

    // ------------------------------------------------------
    // ##################### Loading框与超时处理 #####################
    // ------------------------------------------------------

    /**
     * 显示Loading框
     * @param msg  提示信息
     */
    private void showLoadingDialog(String msg) {
        // Built once; later calls reuse the same dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(msg, R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Integer.MAX_VALUE);
            animation.setFillAfter(true);
            mLoadingDialog.setAnimation(animation);
        }
        // The message is replaced on every call, so the reused dialog always shows the current
        // text.
        mLoadingDialog.setMsgContent(msg);
        // Shown only when not already visible, so repeated calls do not show it twice.
        if (!mLoadingDialog.isVisible()) mLoadingDialog.show(this);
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
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Queues one delayed timeout message per call; removeTimeOut clears every queued one.
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_WHAT_RETRIEVE_PWD_TIMEOUT, TIMEOUT_DELAY);
    }

    /**
     * 移除超时计时
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(MSG_WHAT_RETRIEVE_PWD_TIMEOUT);
        }
    }

    /**
     * 分发处理请求结果
     * @param result    请求结果
     */
    private void dispatchResult(int result) {
        // Created here if needed, so a result can be posted even if startTimeOut never ran.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // The result goes through the same handler as the timeout, so both outcomes are handled in
        // handleMessage on that handler's looper.
        Message msg = mTimeOutHandler.obtainMessage();
        msg.what = MSG_WHAT_RETRIEVE_PWD_RESULT;
        msg.arg1 = result;
        mTimeOutHandler.sendMessage(msg);
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep it
     * reachable; once it is collected, messages are ignored.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivRetrievePwdFragment fragment = (PrivRetrievePwdFragment) fragmentWeakReference.get();
            if (null != fragment) {
                // Every message hides the spinner first, whatever its code.
                fragment.dismissLoadingDialog();
                Log.Activity.e("DEBUG what = " + msg.what + ", arg1 = " + msg.arg1);
                if (MSG_WHAT_RETRIEVE_PWD_TIMEOUT == msg.what) {
                    // 本地超时处理
                    AlertToast.showAlert(fragment,
                            getStringSafely(R.string.priv_retrieve_email_send_failed));
                } else if (MSG_WHAT_RETRIEVE_PWD_RESULT == msg.what) {
                    // 服务器返回结果
                    if (RetrievePwdResult.RC_OK == msg.arg1) {
                        // On success, returns the current text of the name field under
                        // "resetInputName", sets RESULT_OK and closes the page.
                        Intent data = new Intent();
                        // 把重置密码的用户名返回
                        data.putExtra("resetInputName",
                                fragment.mEdUserName.getInputText());
                        fragment.setResult(Activity.RESULT_OK, data);
                        fragment.finish();
                    } else if (RetrievePwdResult.RC_WRONG_PARAMS == msg.arg1 ||
                            RetrievePwdResult.RC_BIND_ERR == msg.arg1) {
                        // 参数错误，绑定错误
                        AlertToast.showAlert(fragment,
                                getStringSafely(R.string.priv_retrieve_param_error));
                    } else if (RetrievePwdResult.RC_TOO_OFTEN == msg.arg1) {
                        // 请求太频繁
                        AlertToast.showAlert(fragment,
                                getStringSafely(R.string.priv_retrieve_too_often));
                    } else {
                        // 邮件发送失败
                        AlertToast.showAlert(fragment,
                                getStringSafely(R.string.priv_retrieve_email_send_failed));
                    }
                }
            }
        }
    }

    /**
     * A non-empty domain name from the data manager gives an https URL on that host with the same
     * /cgi-bin/linkuser path; otherwise the fixed endpoint is used, and either way the string goes
     * through CloudUrl.of.
     */
    private String getRetrieveUrl() {
        final String doName = PrivShareData.sDataManager.getDoName();
        if (!TextUtils.isEmpty(doName)) {
            return CloudUrl.of("https://" + doName + "/cgi-bin/linkuser");
        }

        return CloudUrl.of(ResetPwdRequest.API_URL);
    }
}
