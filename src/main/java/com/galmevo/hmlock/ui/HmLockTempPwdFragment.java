/*
 * Shows and manages a lock's temporary password. When the device reports an unexpired expiry time,
 * the page shows the stored password and a countdown, and offers to send it by SMS or to clear it;
 * otherwise it lets the user type a new one. A completed entry passes an admin permission check,
 * goes through cmdHandler (whose doAction forwards to sendCmd), and calls ctrlSetTempPwd. A
 * loading dialog then waits for the result event or a 15-second timeout. mInputDoing tracks
 * whether input or the dialog is active so Back can cancel it, and mClearTmpFlag decides whether
 * the next result event shows an alert.
 */
package com.galmevo.hmlock.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.hmlock.theme.HmLockThemeProvider;
import com.galmevo.hmlock.ui.view.HmTempPasswordView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 临时密码页面
 *
 */
public class HmLockTempPwdFragment extends BaseFragment
        implements KitEventHandler, HmTempPasswordView.PasswordListener {
    /**
     * Command keys passed to cmdHandler and switched on in sendCmd; the values only need to differ
     * from each other.
     */
    private static final int CMD_CREATE_TEMP_PWD = 15;
    private static final int CMD_CLEAR_TEMP_PWD = 10;

    /**
     * Codes that arrive as errType in the result event; handleEvent maps them to alerts, and any
     * other value shows the generic failure text.
     */
    private static final int ERR_REPEAT = 3;
    private static final int ERR_OK = 0;

    /**
     * How long showLoadDialog waits for a result event before mOverTimeDialogTask closes the
     * dialog and reports failure.
     */
    private static final int DELAY_LOADING_DIALOG_MS = 15000;

    private McbHmLockSlave mMcbHmLockSlave;

    private TextView mTxtCountDown;
    private CountDownTimer mCountDownTimer = null;
    private HmTempPasswordView mTmpTempPwd;
    private Button mBtnCreateTempPwd;
    private Button mBtnClearTempPwd;
    private SlashBatteryView mSbvBattery;

    private MsgDialogFragment mWaitDialogFragment;
    /**
     * True while the user is typing a password or the loading dialog is up; onBackPressed reads it
     * to decide whether Back only cancels that state.
     */
    private boolean mInputDoing = false;
    /**
     * While true, the next result event shows no alert; sendCmd sets it false before a create so
     * that result is reported, and true after a clear.
     */
    private boolean mClearTmpFlag = true;

    /**
     * doRefresh goes through the forced refresh path, so the device object is looked up again
     * before the page redraws.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, final boolean isFirst, final Object val) {
            sendCmd(key, val);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * A nonzero return from ctrlSetTempPwd means the request was not sent, so the failure is shown
     * at once instead of waiting for an event.
     */
    private void sendCmd(int cmdId, final Object val) {
        switch (cmdId) {
            case CMD_CREATE_TEMP_PWD: {
                // Cleared before sending so the result event for this create shows its alert.
                mClearTmpFlag = false;
                // 发送数据
                if (0 == mMcbHmLockSlave.ctrlSetTempPwd( 10*60, (String) val)) { // 10分钟
                    // The outcome now comes from event 1720 or from the timeout task.
                    showLoadDialog();
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    refreshPageUi();
                }
            }
                break;
            case CMD_CLEAR_TEMP_PWD: {
                // Clearing sends a zero duration and an empty password; the local expiry is zeroed
                // at once so refreshPageUi takes the no-password branch without waiting for the
                // device.
                if (0 == mMcbHmLockSlave.ctrlSetTempPwd( 0, "")) {
                   mMcbHmLockSlave.setTempPwdTime(0);
                   // Any result event that follows this clear is therefore handled without an
                   // alert.
                   mClearTmpFlag = true;
                   refreshPageUi();
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean initDatas() {
        // If the handle resolves to another device type, the earlier mMcbHmLockSlave is kept, so
        // false means no lock device was ever obtained.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) dev;
        }
        return mMcbHmLockSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hmck_fragment_temp_password);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mBtnCreateTempPwd = (Button) findViewById(R.id.btn_hm_add_temp_pwd);
        mBtnClearTempPwd = (Button) findViewById(R.id.btn_hm_clear_temp_pwd);
        mTmpTempPwd = (HmTempPasswordView) findViewById(R.id.tpv_hm_temp_pwd);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_hm_battery);
        mTxtCountDown = (TextView) findViewById(R.id.txt_hm_count_down_time);

        mTmpTempPwd.setPasswordListener(this);
        // Stays hidden until startTimer finds a positive remaining time.
        mTxtCountDown.setVisibility(View.INVISIBLE);

        // 注册点击事件
        setOnClickListener(mBtnCreateTempPwd, mBtnClearTempPwd);
        // Touches on the root view and on the password view both reach
        // baseViewOnTouchListenerCallBack, which tells them apart.
        setOnTouchListener(getRootView());
        setOnTouchListener(mTmpTempPwd);

        // 设置按钮样式
        int resid = HmLockThemeProvider.getProvider().getTempPwdBtnBgRid();
        mBtnCreateTempPwd.setBackgroundResource(resid);
        mBtnClearTempPwd.setBackgroundResource(resid);
    }

    @Override
    protected void refreshPageUi(boolean forceRefresh) {
        // A forced refresh looks up the device again and skips redrawing when none is available.
        if (forceRefresh) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(forceRefresh);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        checkDevOffline(mMcbHmLockSlave);
        // A refresh rebuilds the view from device state, which ends any input in progress.
        mInputDoing = false;

        mSbvBattery.setMacbeeV2Power(mMcbHmLockSlave.getBattery());

        // getTempPwdTime is an expiry in epoch seconds; zero means none and a past value counts as
        // expired. Example: an expiry of 1000 with now at 999.5 s compares 1000 >= 999 and shows
        // the password.
        if (mMcbHmLockSlave.getTempPwdTime() > 0 && mMcbHmLockSlave.getTempPwdTime() >= System.currentTimeMillis()/1000) {
            startTimer();
            mTmpTempPwd.setPassword(SysUtils.Text.stringNotNull(mMcbHmLockSlave.getTempPwd()));
            mTmpTempPwd.setCursorEnable(true);

            // With an active password the create button sends the SMS instead;
            // baseViewOnClickListerCallBack repeats this test to pick the action.
            mBtnCreateTempPwd.setText(ThemeManager.getString(R.string.hmck_temp_pwd_send_sms));
            mBtnClearTempPwd.setVisibility(View.VISIBLE);
            mBtnClearTempPwd.setText(ThemeManager.getString(R.string.bsvw_comm_clear));
        } else {
            mBtnCreateTempPwd.setText(ThemeManager.getString(R.string.hmck_add_temp_pwd));
            mBtnClearTempPwd.setVisibility(View.GONE);
            mTmpTempPwd.setPassword("");
            mTmpTempPwd.setCursorEnable(false);
            stopTimer();
        }
    }

    private void startTimer() {
        // Cancelling first keeps a single countdown writing to mTxtCountDown.
        stopTimer();
        // Expiry seconds times 1000 minus now in ms. For example, an expiry of 1,000 s at now =
        // 400,000 ms gives 600,000 ms, a ten-minute countdown; a non-positive result starts no
        // timer and leaves the label hidden.
        final long countDownTime = mMcbHmLockSlave.getTempPwdTime() * 1000L - System.currentTimeMillis();
        if (countDownTime > 0) {
            mCountDownTimer = new MyCountDownTimer(countDownTime);
            mCountDownTimer.start();
            mTxtCountDown.setVisibility(View.VISIBLE);
        }
    }

    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            mTxtCountDown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ticks every 1000 ms; onFinish triggers a refresh, so the page switches to the no-password
     * state once the expiry passes.
     */
    private class MyCountDownTimer extends CountDownTimer {

        private MyCountDownTimer(long millisInFuture) {
            super(millisInFuture, 1000, true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, so 59,999 ms shows as 59.
            final int left = (int) (millisUntilFinished / 1000);
            mTxtCountDown.setText(SysUtils.Text.format(ThemeManager.getString(R.string.hmck_temp_pwd_count_down_time),
                    SysUtils.Time.formatSeconds(left, false)));
            mTxtCountDown.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            mInputDoing = false;
            // refreshPageUi then sees the past expiry and hides the password and the clear button.
            cmdHandler.doRefreshNow();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // unRegisterEvent in onCompatPause drops all three registrations, so no events arrive
        // while paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Needs mMcbHmLockSlave, which initDatas must already have set.
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbHmLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Stops the timer, the dialog with its timeout, and pending commands, so nothing updates
        // the views while paused.
        stopTimer();
        dismissLoadingDialog();
        cmdHandler.releaseAll();
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, errType);
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();
                break;
            // 管理员密码无效
            case 1716: {
                dismissLoadingDialog();
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
            }
                break;
            // 临时密码设置结果
            case 1720: {
                dismissLoadingDialog();
                // Only a create result is alerted; the flag is then reset so the next result is
                // alerted as well.
                if (!mClearTmpFlag) {
                    handleEvent(errType);
                }
                mClearTmpFlag = false;
                // The forced path re-reads the device so the new password and expiry are shown.
                refreshPageUi(true);
            }
                break;
            default:
                break;
        }
    }


    @Override
    public void onPrepareInput() {
        // When a full eight-character password is shown, starting input blanks it and stops the
        // countdown so the new entry begins empty.
        if (mTmpTempPwd.getPassword().length() == 8) {
            mTmpTempPwd.setPassword("");
            stopTimer();
            mInputDoing = true;
        }
    }

    @Override
    public void passwordChange(String password) {

    }

    @Override
    public void passwordComplete() {
        mTmpTempPwd.hideInputMethod();
        mInputDoing = false;
        // 检查权限
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            refreshPageUi();
            return;
        }
        final String settingPwd = mTmpTempPwd.getPassword();
        // The typed password travels as val to sendCmd.
        cmdHandler.onHappened(CMD_CREATE_TEMP_PWD, settingPwd);
    }

    @Override
    public void keyEnterPress(String password, boolean isChange) {
        mTmpTempPwd.hideInputMethod();
        mInputDoing = false;
        // Enter abandons the input; the refresh restores the stored password or a blank field.
        refreshPageUi();
    }

    private void handleEvent(int errType) {
        switch (errType) {
            case ERR_OK:
                showAlert(ThemeManager.getString(R.string.hmck_temp_create_succ));
                break;
            case ERR_REPEAT:
                showAlert(ThemeManager.getString(R.string.hmck_temp_admin_pwd_conflict));
                break;
            default:
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                break;
        }
    }

    /**
     * Returns true only if a dialog was showing, which lets onBackPressed consume Back. Removing
     * the timeout prevents a late failure alert after a real result.
     */
    private boolean dismissLoadingDialog() {
        mInputDoing = false;
        if (mWaitDialogFragment != null) {
            cmdHandler.removeTask(mOverTimeDialogTask);

            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
            return true;
        }
        return false;
    }

    private void showLoadDialog() {
        // Closes any earlier dialog and its timeout so only one is pending.
        dismissLoadingDialog();
        mWaitDialogFragment = DialogFactory.buildLoadingDialog(ThemeManager.getString(R.string.hmck_temp_pwd_saving), null);
        // The dialog cannot be closed by touch or by its own cancel handling; it ends through
        // dismissLoadingDialog.
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setCancelable(false);
        mWaitDialogFragment.setViewHzMode(false);
        mWaitDialogFragment.setStyle((byte) 2);
        mWaitDialogFragment.show(this);
        mInputDoing = true;

        // Removing before posting keeps a single pending timeout even if this runs twice.
        cmdHandler.removeTask(mOverTimeDialogTask);
        cmdHandler.postDelayTask(mOverTimeDialogTask, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * Runs when no result event arrived within DELAY_LOADING_DIALOG_MS, then asks cmdHandler for
     * an immediate refresh.
     */
    private Runnable mOverTimeDialogTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showAlert(ThemeManager.getString(R.string.hmck_temp_pwd_fail));
            cmdHandler.doRefreshNow();
        }
    };

    @Override
    public boolean onBackPressed() {
        // Saved first because dismissLoadingDialog resets mInputDoing.
        final boolean inputDoing = mInputDoing;
        // Back first cancels a dialog or input in progress; the page is left only when neither is
        // active.
        if (dismissLoadingDialog() || inputDoing) {
            mTmpTempPwd.hideInputMethod();
            refreshPageUi();
            mInputDoing = false;
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent motionEvent) {
        // A touch outside the password view ends input; a touch on it starts a fresh entry with a
        // blank field and no countdown.
        if (v != mTmpTempPwd) {
            mTmpTempPwd.hideInputMethod();
            mInputDoing = false;
            refreshPageUi();
        } else {
            mTmpTempPwd.setPassword("");
            mInputDoing = true;
            mTmpTempPwd.showInputMethod();
            stopTimer();
        }
        return super.baseViewOnTouchListenerCallBack(v, motionEvent);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(v == mBtnClearTempPwd) {
            // 清空临时密码
            cmdHandler.onHappened(CMD_CLEAR_TEMP_PWD, null);
        } else if(v == mBtnCreateTempPwd) {

            if (mMcbHmLockSlave.getTempPwdTime() > 0 && mMcbHmLockSlave.getTempPwdTime() >= System.currentTimeMillis() / 1000) {
                // The expiry in seconds is written into the SMS text as a date-time string.
                final String tmpTempPwdTime = SysUtils.Time.getFormatTime("yyyy-MM-dd HH:mm:ss", mMcbHmLockSlave.getTempPwdTime());
                String content = SysUtils.Text.format(ThemeManager.getString(R.string.hmck_temp_pwd_sms_format),
                        tmpTempPwdTime, mMcbHmLockSlave.getTempPwd());

                content = SysUtils.Text.format(ThemeManager.getString(R.string.hmck_reminder), getStringSafely(R.string.app_name), content);
                // "smsto:" with no number opens a messaging app with the body filled in, and the
                // user chooses the recipient there.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", content);
                startActivity(intent);
            } else {
                // 输入临时密码
                mTmpTempPwd.setPassword("");
                mTmpTempPwd.showInputMethod();
                mInputDoing = true;
            }
        }
    }
}
