/*
 * Screen for entering the lock's admin password; the page type passed to showThisPage chooses
 * between validate mode and update mode, which differ only in label and prefill. Pressing OK sends
 * the typed password through the admin login call, shows a non-cancellable wait dialog and starts
 * a 15-second timeout. The result arrives as kit event 1717, which closes the dialog and then
 * either stores the password and opens the tab page or marks the input as wrong. Event listening
 * is registered on resume and removed on pause, and the wait dialog is closed on pause too.
 */
package com.galmevo.hmlock.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Admin密码相关的界面
 */
public class HmLockAdminPwdFragment extends BaseFragment implements KitEventHandler {
    /**
     * Bundle key under which showThisPage stores the page type that initField reads back.
     */
    private static final String KEY_PAGE_TYPE = "page.k.type";

    public static final int TYPE_VALIDATE_ADMIN_PWD = 1;
    public static final int TYPE_UPDATE_ADMIN_PWD = 2;

    /**
     * Time before a pending login is treated as failed: 15 × 1000 = 15000 ms.
     */
    private static final int DELAY_LOADING_DIALOG_MS = 15 * 1000;

    private McbHmLockSlave mMcbHmLockSlave;
    private int mPageType = TYPE_VALIDATE_ADMIN_PWD;
    private MsgDialogFragment mMsgDialogFragment;
    private Handler mHandler = new Handler();
    /**
     * Value saved for the device when login succeeds: the typed password if Remember was ticked,
     * otherwise an empty string.
     */
    private String mAdminPwd = "";

    // 密码控件
    private TextView mTxtAdminPwd, mTxtAdminPwdTips;
    private EditText mEdtAdminPwd;
    private CheckBox mChbRememberPwd;
    private Button mBtnOK;

    public static void showThisPage(Context context, int handle, int pageType) {
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);
        extra.putInt("bf.k.handle", handle);
        extra.putInt(KEY_PAGE_TYPE, pageType);
        SimpleActivity.startFragment(context, HmLockAdminPwdFragment.class, extra);
    }

    @Override
    protected void initField() {
        // A missing key reads as 0, which matches neither page type, so refreshPageUi then sets no
        // label or field state.
        mPageType = mExtra.getInt(KEY_PAGE_TYPE);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hmck_admin_pwd_title));
    }

    @Override
    protected boolean initDatas() {
        BaseDev apiDev = UiShareData.sApiFactory.getDev(mHandle);
        if (apiDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) apiDev;
        }
        // Returns false when the handle is not a lock device; later methods use mMcbHmLockSlave
        // directly and rely on this check.
        return (mMcbHmLockSlave != null);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hmck_fragment_admin_pwd);
    }

    @Override
    protected void initView() {
        // 密码控件初始化
        mTxtAdminPwd = (TextView) findViewById(R.id.txt_hm_admin_pwd);
        mTxtAdminPwdTips = (TextView) findViewById(R.id.txt_hm_admin_pwd_tips);
        mChbRememberPwd = (CheckBox) findViewById(R.id.chb_hm_remember_pwd);
        mEdtAdminPwd = (EditText) findViewById(R.id.edt_hm_admin_pwd);
        mBtnOK = (Button) findViewById(R.id.btn_hm_admin_pwd);
        setOnClickListener(mBtnOK);
        // 密码输入框限制
        mEdtAdminPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        // Draws every typed character as '*' instead of the platform's default masking.
        mEdtAdminPwd.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        mEdtAdminPwd.addTextChangedListener(new DefaultTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 6) {
                    mBtnOK.setEnabled(false);
                } else {
                    mBtnOK.setEnabled(true);
                }
                // 恢复正常颜色，隐藏错误提示
                mEdtAdminPwd.setTextColor(mMainColor);
                mTxtAdminPwdTips.setVisibility(View.GONE);
            }
        });
        // 默认情况下不显示错误提示
        mTxtAdminPwdTips.setVisibility(View.GONE);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 检测设备在线情况
        checkDevOffline(mMcbHmLockSlave);
        if (mPageType == TYPE_VALIDATE_ADMIN_PWD) { // 输入管理员密码
            mTxtAdminPwd.setText(ThemeManager.getString(R.string.hmck_input_admin_pwd));
            // In validate mode, a password saved under this device's serial number prefills the
            // field and ticks Remember.
            mAdminPwd = ShareData.sAppConfigHelper.getDevAdminPwd(mMcbHmLockSlave.getSn());
            if (SysUtils.Text.isEmpty(mAdminPwd)) { // 没有密码被记住，需要手动输入
                mChbRememberPwd.setChecked(false);
                mEdtAdminPwd.setText("");
                mBtnOK.setEnabled(false);
            } else                                // 密码被记住，填会输入框
            {
                mChbRememberPwd.setChecked(true);
                mEdtAdminPwd.setText(mAdminPwd);
                // Moves the cursor to the end so that further typing appends to the prefilled
                // text.
                mEdtAdminPwd.setSelection(mEdtAdminPwd.getText().length());
                mBtnOK.setEnabled(true);
            }
        } else if (mPageType == TYPE_UPDATE_ADMIN_PWD) { // 修改管理员密码
            mTxtAdminPwd.setText(ThemeManager.getString(R.string.hmck_admin_pwd_update));
            // Update mode never prefills, so at least six characters must be typed before OK is
            // enabled.
            mChbRememberPwd.setChecked(false);
            mEdtAdminPwd.setText("");
            mBtnOK.setEnabled(false);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 监听设备事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbHmLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Because listening stops on pause, a login result that arrives while paused is not
        // handled here.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        dismissHmWaitDialog(); // 移除等待窗口
    }

    private class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }
    }

    /**
     * Keeps the source's length and subsequences but reports '*' for every character, so the field
     * draws only asterisks.
     */
    private class PasswordCharSequence implements CharSequence {

        private CharSequence mSource;

        private PasswordCharSequence(CharSequence source) {
            super();
            this.mSource = source;
        }

        public int length() {
            return mSource.length();
        }

        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }

        public char charAt(int index) {
            return '*';
        }
    }

    /**
     * 隐藏等待窗
     */
    private void dismissHmWaitDialog() {
        if (mMsgDialogFragment != null) {
            mMsgDialogFragment.dismiss();
            // Cancels the pending timeout so it cannot fire after the dialog is gone.
            mHandler.removeCallbacksAndMessages(null);
            mMsgDialogFragment = null;
        }
    }

    /**
     * 显示等待窗
     */
    private void showWaitDialog() {
        // 显示等待框
        dismissHmWaitDialog();
        mMsgDialogFragment = DialogFactory.buildLoadingDialog(ThemeManager.getString(R.string.hmck_validate_admin_pwd), null);
        mMsgDialogFragment.setTouchCancelEnable(false);
        mMsgDialogFragment.setCancelable(false);
        mMsgDialogFragment.setStyle((byte) 2);
        mMsgDialogFragment.setViewHzMode(false);
        mMsgDialogFragment.show(this);
        mHandler.removeCallbacksAndMessages(null);
        // If no login result arrives within 15000 ms, this closes the dialog, enables OK again and
        // shows a failure alert.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 超时提示
                dismissHmWaitDialog();
                mBtnOK.setEnabled(true);
                showAlert(ThemeManager.getString(R.string.hmck_validate_admin_fail));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (mBtnOK == v) {
            UiUtils.View.tryHideSoftInput(getContext(), mEdtAdminPwd); // 尝试隐藏软键盘
            // Whitespace at both ends is trimmed before sending, so the text sent can be shorter
            // than what the watcher measured.
            String adminPwd = mEdtAdminPwd.getText().toString().trim();
            // A non-zero return means the request was not sent and an alert is shown; only a zero
            // return waits for event 1717.
            if (mMcbHmLockSlave.ctrlAdminLogin(adminPwd) == 0) {// 发送管理员密码
                if (mChbRememberPwd.isChecked()) { // 是否需要记住密码
                    // The Remember choice is only recorded here; it is saved only when event 1717
                    // reports success.
                    mAdminPwd = adminPwd;
                } else {
                    mAdminPwd = "";
                }
                // 显示等待窗
                showWaitDialog();
            } else {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    @Override
    public void onKitEventReceived(int kitEvent, int handle, int result) {
        UiUtils.Dev.logKitEvent(this, kitEvent, handle, result);

        switch (kitEvent) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 only trigger an online status check.
                checkDevOffline();
                break;
            case 1717: // 管理员登录结果
                dismissHmWaitDialog(); // 移除等待框
                if (result == 0) {    // 登录成功，进入设备主界面
                    // Stores mAdminPwd for this serial number, which is an empty string if
                    // Remember was unticked.
                    ShareData.sAppConfigHelper.setDevAdminPwd(mMcbHmLockSlave.getSn(), mAdminPwd);
                    HmLockTabFragment.showThisPage(this, mHandle);
                    // Closes this page after opening the tab page, so going back skips the
                    // password screen.
                    finish();
                } else {
                    // On failure OK is enabled again, the text turns red and the tip appears; the
                    // next edit resets both through the text watcher.
                    mBtnOK.setEnabled(true);
                    mEdtAdminPwd.setTextColor(ThemeManager.getColor(R.color.comm_red));
                    mTxtAdminPwdTips.setVisibility(View.VISIBLE);
                }
                break;
            default:
        }
    }
}
