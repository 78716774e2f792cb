/*
 * Screen for binding or changing the account email through a six-digit code sent to that address.
 * Tapping the code link validates the address and asks the data manager to send a code. Results
 * arrive as kit events, which the screen listens for only while resumed. A successful send stores
 * the address and the send time, then a minute-by-minute countdown keeps the link disabled for
 * five minutes; the stored time lets the countdown resume when the page is reopened. Submitting
 * the code shows a loading dialog until a success or failure event arrives, after which the stored
 * values are cleared.
 */
package com.galmevo.aprivate.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.event.PrivDataManager;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class PrivEmailBindFragment extends BaseFragment implements KitEventHandler {
    /**
     * Boolean extra that selects the change-email title instead of the bind title.
     */
    public static final String KEY_CHANGE_EMAIL = "change.email";

    /**
     * Minutes the code link stays disabled after a successful send.
     */
    private static final int GET_VER_CODE_MAX_MIN = 5;
    /**
     * Minimum number of digits a code needs before it is submitted; longer codes are not rejected
     * here.
     */
    private static final int VER_CODE_LENGTH = 6;
    private static final int TIPS_DURATION = 4000;

    private ClearableLinedEditText mEdEmail;
    private EditText mEtVerCode;
    private TextView mTvGetVerCode;
    private TextView mTvNoEmail;
    private Button mBtBind;

    private String mEmail;
    private CountDownTimer mCountDownTimer;
    /**
     * Minutes left on the countdown; onTick decrements it, and onStart treats a positive value as
     * a countdown that onStop interrupted.
     */
    private int mRemainMins;

    private MsgDialogFragment mLoadingDialog = null;
    // 是否是第一次获取验证码（用于提示文本）
    private boolean mIsFirstGetVerCode = true;

    /**
     * Opens this fragment in a SimpleActivity, passing changeEmail as the title flag.
     */
    public static void showThisPage(Context context, boolean changeEmail) {
        Bundle b = new Bundle();
        b.putBoolean(KEY_CHANGE_EMAIL, changeEmail);
        SimpleActivity.startFragment(context, PrivEmailBindFragment.class.getName(), b);
    }

    @Override
    protected void initField() {
        if (mExtra.getBoolean(KEY_CHANGE_EMAIL)) {
            setTitle(R.string.priv_email_bind_change_title);
        } else {
            setTitle(R.string.priv_email_bind_title);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.priv_layout_email_bind);
    }

    @Override
    protected void initView() {
        mEdEmail = (ClearableLinedEditText) findViewById(R.id.priv_email_bind_address);
        mEtVerCode = (EditText) findViewById(R.id.priv_email_bind_ver_code);
        mTvGetVerCode = (TextView) findViewById(R.id.priv_email_bind_get_ver_code);
        mBtBind = (Button) findViewById(R.id.priv_email_bind_bind);
        mTvNoEmail = (TextView) findViewById(R.id.priv_email_bind_help);

        // 设置输入
        mEdEmail.setMaxLength(64);
        mEdEmail.setHint(R.string.priv_email_bind_edit_hint);
        mEdEmail.setShowLenLimit(false);
        mEdEmail.setAlwaysShowCrossDel(false);
        mEdEmail.getInputEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        setOnClickListener(mTvGetVerCode, mBtBind, mTvNoEmail);
        setButtonEnableListener();

        // 刚进入页面时判断是否还需要倒计时
        int remainMins = getRemainMins();
        if (remainMins > 0) {
            startCountDown(remainMins);
            refreshRemainTime(remainMins);
            mEdEmail.getInputEditView().setText(PrivDataManager.getManager().getEmailLastInputName());
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for the kit events handled below, ids 2000 to 2099; unregistering in
        // onCompatPause means results that arrive while paused are not seen here.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 2000, 2099);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Whole minutes left in the five-minute window since the last successful send: (sendTime + 300
     * - now) / 60 with integer division. Example: sent at 1000, now 1130 gives 170 / 60 = 2. The
     * last partial minute truncates to 0, and a stored time of 0 gives a result of zero or less,
     * which callers treat as no countdown.
     */
    private int getRemainMins() {
        int everyMins = 60;
        int maxMins = GET_VER_CODE_MAX_MIN;
        return (PrivDataManager.getManager().getEmailLastGetVerCodeTimestamp() + maxMins * everyMins
                - SysUtils.Time.getLocalTime()) / everyMins;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancels the timer but keeps mRemainMins, so a positive value here means a
        // countdown was interrupted; the remaining time is recomputed from the stored send time
        // instead of resuming the old count.
        if (mCountDownTimer == null && mRemainMins > 0) {
            int remainMins = getRemainMins();
            if (remainMins > 0) {
                startCountDown(remainMins);
                refreshRemainTime(remainMins);
            } else {
                refreshRemainTime(0);
                // The window ran out while the page was stopped, so the next send toast uses the
                // again wording.
                mIsFirstGetVerCode = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog and the timer are dropped while stopped; onStart restores the countdown if
        // time remains.
        dismissLoadingDialog();
        stopCountDown();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    public void onKitEventReceived(int eventId, int errType, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, errType, errCode);
        switch (eventId) {
            // Handled as a successful send: the tip wording depends on whether an earlier window
            // has already run out.
            case 2001:
                String tips = mIsFirstGetVerCode ? getString(R.string.priv_email_bind_send_email)
                        : getString(R.string.priv_email_bind_send_email_again);
                AlertToast.showCenterTips(getActivity(), tips, TIPS_DURATION);

                // Only QQ addresses reveal the help link.
                if (SysUtils.Text.isQQEmail(mEmail)) {
                    mTvNoEmail.setVisibility(View.VISIBLE);
                }
                // 保存输入的邮箱和成功获取验证码的时间，以便重进界面时对倒计时进行恢复
                PrivDataManager.getManager().setEmailLastInputName(mEmail);
                PrivDataManager.getManager().setEmailLastGetVerCodeTimestamp(SysUtils.Time.getLocalTime());
                refreshRemainTime(GET_VER_CODE_MAX_MIN);
                startCountDown(GET_VER_CODE_MAX_MIN);
                break;
            // Handled as a failed send: errCode -3 and -25 get their own messages and anything
            // else the generic failure. Resetting the countdown lets the link be tapped again.
            case 2002:
                if (errCode == -3) {
                    AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_email_binded));
                } else if (errCode == -25) {
                    AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_email_same_email));
                } else {
                    AlertToast.showAlert(this, getStringSafely(R.string.bsvw_comm_fail));
                }
                // 失败时停止倒计时
                stopCountDown();
                refreshRemainTime(0);
                break;
            // Handled as a failed check: it undoes onClickBind by hiding the dialog and
            // re-enabling the button. errCode -15 and -9 map to the invalid and overdue messages.
            case 2004:
                // 验证失败，清空记录的时间和输入邮箱
                stopCountDown();
                refreshRemainTime(0);
                dismissLoadingDialog();
                mBtBind.setEnabled(true);
                PrivDataManager.getManager().setEmailLastGetVerCodeTimestamp(0);
                PrivDataManager.getManager().setEmailLastInputName("");

                if (errCode == -15) {
                    AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_email_ver_code_invalid));
                } else if (errCode == -9) {
                    AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_email_ver_code_overdue));
                } else {
                    AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_bind_failed));
                }

                break;
            // Handled as a successful bind.
            case 2006:
                // 绑定成功，清空记录的时间和输入邮箱
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_bind_success));
                PrivDataManager.getManager().setEmailLastGetVerCodeTimestamp(0);
                PrivDataManager.getManager().setEmailLastInputName("");

                // 关闭已打开的修改邮箱界面，最后再退出
                ActivityManager.getInstance().finishSingleFragmentActivity(PrivEmailEditFragment.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.priv_email_bind_get_ver_code == id) {
            onClickGetVerCode();
        } else if (R.id.priv_email_bind_bind == id) {
            onClickBind();
        } else if (R.id.priv_email_bind_help == id) {
            onClickNoEmail();
        }
    }

    /**
     * Trims the address and rejects an invalid one before any request is made. Only a nonzero
     * return from requestBoundEmailVcode is treated as an immediate failure here; otherwise the
     * outcome arrives through onKitEventReceived.
     */
    private void onClickGetVerCode() {
        mEmail = mEdEmail.getInputEditView().getText().toString().trim();
        if (!SysUtils.Text.isEmailValid(mEmail)) {
            AlertToast.showShortAlert(this, getString(R.string.priv_retrieve_invalid_email_tips));
            return;
        }

        int ret = PrivShareData.sDataManager.requestBoundEmailVcode(mEmail);
        if (ret != 0) {
            stopCountDown();
            refreshRemainTime(0);
            AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_get_captcha_failed));
        }
    }

    /**
     * Accepts only numeric codes of at least six digits. Integer.valueOf drops leading zeros, so
     * 012345 is passed as 12345. On a zero return, the button stays disabled and the dialog stays
     * up until event 2004 or 2006 arrives.
     */
    private void onClickBind() {
        UiUtils.View.tryHideSoftInput(getContext(), mBtBind);

        String code = mEtVerCode.getText().toString().trim();
        if (!SysUtils.Text.isNumeric(code) || VER_CODE_LENGTH > code.length()) {
            AlertToast.showShortAlert(this, getString(R.string.priv_email_bind_invalid_code));
            return;
        }
        int ret;
        ret = PrivShareData.sDataManager.validateEmailVcode(Integer.valueOf(code));
        if (ret != 0) {
            AlertToast.showAlert(this, getString(R.string.priv_email_bind_vri_failed));
        } else {
            showLoadingDialog();
            mBtBind.setEnabled(false);
        }
    }

    /**
     * One-button help dialog whose button only dismisses it.
     */
    private void onClickNoEmail() {
        final MsgDialogFragment dialogFragment = DialogFactory.
                buildMsgDialog(getStringSafely(R.string.priv_retrieve_pwd_help_desc),
                        0);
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
     * Each watcher stores whether its field is non-empty as a Boolean tag on the bind button,
     * keyed by a string resource id. It enables the button only when its own field and the other
     * field's tag are both non-empty. Both tags start false and the button disabled, so filling
     * only one field never enables it.
     */
    private void setButtonEnableListener() {
        mBtBind.setTag(R.string.priv_email_bind_edit_hint, false);
        mBtBind.setTag(R.string.priv_email_bind_captcha_edit_hint, false);
        mBtBind.setEnabled(false);
        mEdEmail.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean toBeEnable = false;
                boolean startInput = true;
                if (s != null && s.length() > 0) {
                    startInput = false;
                }
                // The other tag is set before the watchers are added, so unboxing it here never
                // sees null.
                if (!startInput && (Boolean) mBtBind.getTag(R.string.priv_email_bind_captcha_edit_hint)) {
                    toBeEnable = true;
                }
                mBtBind.setEnabled(toBeEnable);
                mBtBind.setTag(R.string.priv_email_bind_edit_hint, !startInput);
            }
        });
        mEtVerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean toBeEnable = false;
                boolean startInput = true;
                if (s != null && s.length() > 0) {
                    startInput = false;
                }
                if (!startInput && (Boolean) mBtBind.getTag(R.string.priv_email_bind_edit_hint)) {
                    toBeEnable = true;
                }
                mBtBind.setEnabled(toBeEnable);
                mBtBind.setTag(R.string.priv_email_bind_captcha_edit_hint, !startInput);
            }
        });
    }

    /**
     * A value of zero or less re-enables the link with the main colour and the get-again text. A
     * positive value disables it and shows a plural minutes label in fixed translucent black.
     * Returns early if the view is not yet bound.
     */
    private void refreshRemainTime(int remainMins) {
        if (mTvGetVerCode == null) {
            return;
        }

        if (remainMins <= 0) {
            // Clearing this keeps onStart from restarting a finished or failed countdown.
            mRemainMins = 0;
            mTvGetVerCode.setEnabled(true);
            mTvGetVerCode.setText(R.string.priv_email_bind_get_code_again);
            mTvGetVerCode.setTextColor(mMainColor);
        } else {
            String text = getResources().getQuantityString(R.plurals.priv_email_bind_count_format,
                    remainMins, remainMins);
            mTvGetVerCode.setText(text);
            mTvGetVerCode.setTextColor(0x99000000);
            mTvGetVerCode.setEnabled(false);
        }
    }

    /**
     * Replaces any running timer, then ticks once a minute for remainMins minutes; 5 gives a
     * 300000 ms timer. Each tick shows the current count and then decrements it, so the label
     * starts at 5 and drops on later ticks until onFinish re-enables the link.
     */
    private void startCountDown(int remainMins) {
        stopCountDown();
        mRemainMins = remainMins;
        mCountDownTimer = new CountDownTimer(mRemainMins * 60 * 1000, 60 * 1000) {
            public void onTick(long millisUntilFinished) {
                refreshRemainTime(mRemainMins--);
            }

            public void onFinish() {
                refreshRemainTime(0);
                // After the first window ends, later send toasts use the again wording.
                mIsFirstGetVerCode = false;
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Nulling the field lets onStart tell that no timer is running.
     */
    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Builds the dialog once and reuses it; the icon spins about its centre, one turn per 800 ms,
     * repeating.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(
                    getString(R.string.bsvw_please_wait), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            RotateAnimation rotate = new RotateAnimation(
                    0f, 359f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Integer.MAX_VALUE);
            rotate.setFillAfter(true);
            mLoadingDialog.setAnimation(rotate);
        }

        mLoadingDialog.show(this);
    }

    /**
     * Does nothing when the dialog was never built, since onStop calls it on every stop.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
