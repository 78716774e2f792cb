/*
 * Control screen for the lock: shows whether the door is open and lets the user unlock, lock, arm
 * and disarm. Clicks are checked against the device state and then sent as KEY_LOCK or KEY_GUARD
 * commands through mCommCmdHandler, whose doAction runs sendLockCmd or sendGuardCmd and whose
 * doRefresh clears the in-progress flags and redraws. Kit events for this device, registered only
 * while resumed, trigger those refreshes or show password alerts. Unlocking needs a saved
 * password; without one, the set-password screen opens for a result.
 */
package com.galmevo.ytlock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.PwdInputDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.YtEventMapper;
import com.galmevo.ytlock.dev.YtLockSlave;

public class YtLockControlFragment extends BaseFragment implements KitEventHandler {

    private YtLockSlave mSlave;
    /**
     * Set by sendLockCmd after an accepted lock or unlock command and cleared only in doRefresh.
     * While either flag is true, onClickLock refuses new lock clicks.
     */
    private boolean mIsLocking = false;
    private boolean mIsUnLocking = false;

    private ImageView mIvLockStatusImg;

    private LinearLayout mLlCtrlUnlock;
    private ImageView mIvCtrlUnlock;
    private TextView mTvCtrlUnlock;
    private LinearLayout mLlCtrlLock;
    private ImageView mIvCtrlLock;
    private TextView mTvCtrlLock;

    private LinearLayout mLlCtrlUnguard;
    private ImageView mIvCtrlUnguard;
    private TextView mTvCtrlUnguard;
    private LinearLayout mLlCtrlGuard;
    private ImageView mIvCtrlGuard;
    private TextView mTvCtrlGuard;

    /**
     * Resolved in initView. Green marks idle lock buttons, gray marks a pending or current state,
     * and red marks the guard action that can still be taken.
     */
    private int mColorGreen;
    private int mColorGray;
    private int mColorRed;

    /**
     * Command ids passed to mCommCmdHandler.onHappened and matched in doAction.
     */
    private static final int KEY_GUARD = 1;
    private static final int KEY_LOCK = 2;

    @Override
    protected void initField() {
    }

    // 控制锁状态
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int command, boolean isFirst, Object param) {
            switch (command) {
                case KEY_GUARD:
                    sendGuardCmd((boolean) param);
                    break;
                case KEY_LOCK:
                    sendLockCmd((CmdLockData) param);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void doRefresh() {
            // Clearing both flags first lets onClickLock accept clicks again. The page is redrawn
            // only if the device still resolves and the page is active.
            mIsLocking = false;
            mIsUnLocking = false;
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // The device must implement both HistoryRecordDev and YtLockSlave. Otherwise mSlave keeps
        // its previous value and false is returned.
        if(dev != null && dev instanceof HistoryRecordDev && dev instanceof YtLockSlave) {
            mSlave = (YtLockSlave) dev;
            return true;
        }
        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ylck_fragment_control);
    }

    @Override
    protected void initView() {
        mIvLockStatusImg = (ImageView) findViewById(R.id.ylck_status_iv);

        mLlCtrlUnlock = (LinearLayout) findViewById(R.id.ylck_ctr_unlock_ll);
        mIvCtrlUnlock = (ImageView) findViewById(R.id.ylck_ctr_unlock_iv);
        mTvCtrlUnlock = (TextView) findViewById(R.id.ylck_ctr_unlock_tv);
        mLlCtrlLock = (LinearLayout) findViewById(R.id.ylck_ctr_lock_ll);
        mIvCtrlLock = (ImageView) findViewById(R.id.ylck_ctr_lock_iv);
        mTvCtrlLock = (TextView) findViewById(R.id.ylck_ctr_lock_tv);

        mLlCtrlUnguard = (LinearLayout) findViewById(R.id.ylck_ctr_unguard_ll);
        mIvCtrlUnguard = (ImageView) findViewById(R.id.ylck_ctr_unguard_iv);
        mTvCtrlUnguard = (TextView) findViewById(R.id.ylck_ctr_unguard_tv);
        mLlCtrlGuard = (LinearLayout) findViewById(R.id.ylck_ctr_guard_ll);
        mIvCtrlGuard = (ImageView) findViewById(R.id.ylck_ctr_guard_iv);
        mTvCtrlGuard = (TextView) findViewById(R.id.ylck_ctr_guard_tv);

        mColorGreen = ThemeManager.getColor(R.color.comm_green);
        // Gray comes from the theme's icon tint attribute, with comm_gray given as the second
        // argument.
        mColorGray = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint,
                ThemeManager.getColor(R.color.comm_gray));
        mColorRed = ThemeManager.getColor(R.color.comm_red);
        setOnClickListener(mLlCtrlUnlock, mLlCtrlLock, mLlCtrlUnguard, mLlCtrlGuard);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to event ids 0 to 99 and 1300 to 1399 for this handle only while resumed.
        // onCompatPause removes the registration.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1300, 1399);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The password from the set-password screen comes back under
        // k.save.pwd, defaulting to 0, and is sent as a KEY_LOCK command with onOff false.
        if(-1 == resultCode && data != null) {
            int password = data.getIntExtra("k.save.pwd", 0);
            mCommCmdHandler.onHappened(KEY_LOCK, new CmdLockData(false, password));
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, errId);
        switch (eventType) {
            // Events 1 to 4 go to doCmdRefresh. A password error uses doRefreshNow before
            // alerting, while a missing password only alerts.
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            case YtEventMapper.YT_LOCK_CTRL_PWD_ERR:
                mCommCmdHandler.doRefreshNow();
                showAlert(getStringSafely(R.string.ylck_ctrl_bad_password));
                break;
            case YtEventMapper.YT_LOCK_CTRL_NO_PWD:
                // 未设置密码
                showAlert(getStringSafely(R.string.ylck_ctrl_no_set_pwd));
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        // refreshCtrlNoLockStatus runs last and resets both lock buttons to green, undoing any
        // gray set earlier by refreshCtrlLockState.
        super.refreshPageUi();
        refreshLockStatus();
        refreshCtrlGuardStatus();
        refreshCtrlNoLockStatus();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (R.id.ylck_ctr_unlock_ll == id) {
            onClickLock(true);
        } else if (R.id.ylck_ctr_lock_ll == id) {
            onClickLock(false);
        } else if (R.id.ylck_ctr_unguard_ll == id) {
            onClickGuard(false);
        } else if (R.id.ylck_ctr_guard_ll == id) {
            onClickGuard(true);

        }
    }

    /**
     * 点击开锁关锁控件
     */
    private void onClickLock(boolean open) {
        // Lock clicks are ignored when there is no device. They are refused with an alert while an
        // earlier command is pending; for example, after an accepted unlock, mIsUnLocking stays
        // true until doRefresh.
        if(mSlave == null) {
            return;
        }
        if(mIsLocking) {
            showAlert(getStringSafely(R.string.ylck_ctrl_status_locking));
            return;
        }
        if(mIsUnLocking) {
            showAlert(getStringSafely(R.string.ylck_ctrl_status_unlocking));
            return;
        }

        if(open) {
            if(!mSlave.isSavedPwd()) {
                //当前没有密码时进入设置密码页面
                Bundle bundle = new Bundle();
                bundle.putInt("bf.k.handle", mHandle);
                // Request code 0; the saved password returns through onActivityResult.
                SimpleActivity.startFragmentForResult(this, YtLockSetPasswordFragment.class, bundle, 0);
                return;
            }
            showInputPasswordDialog();
        } else {
            // Locking sends password 0 and opens no dialog.
            mCommCmdHandler.onHappened(KEY_LOCK, new CmdLockData(false, 0));
        }
    }

    /**
     * 点击布撤防控件
     */
    private void onClickGuard(boolean guard) {
        if(mSlave == null) {
            return;
        }
        // Choosing the state the lock is already in only shows a status alert. Otherwise an alert
        // for the action and sound 7 are played before KEY_GUARD is passed with the wanted state.
        boolean isGuard = mSlave.isGuard();
        if(guard) {
            if(isGuard) {
                showAlert(getStringSafely(R.string.ylck_ctrl_status_guard));
                return;
            }
            showAlert(getStringSafely(R.string.ylck_ctrl_guard));
        } else {
            if(!isGuard) {
                showAlert(getStringSafely(R.string.ylck_ctrl_status_unguard));
                return;
            }
            showAlert(getStringSafely(R.string.ylck_ctrl_unguard));
        }
        CommSoundHelper.getInstance().playSound(7);
        mCommCmdHandler.onHappened(KEY_GUARD, guard);
    }

    private boolean sendGuardCmd(boolean onOff) {
        if(mSlave == null) {
            return false;
        }
        // Only a zero return from setGuard redraws the guard buttons. The method returns true
        // whenever a device exists, whatever ret is.
        int ret = mSlave.setGuard(onOff);
        if(ret == 0) {
            refreshCtrlGuardStatus();
        }
        Log.Activity.d("DEBUG ret = " + ret + ", onOff = " + onOff);
        return true;
    }

    private boolean sendLockCmd(CmdLockData data) {
        if(mSlave == null || data == null) {
            return false;
        }
        // On a zero return, the matching flag is set. For example, onOff true sets mIsUnLocking
        // and grays the unlock button, which blocks lock clicks until doRefresh.
        int ret = mSlave.setLock(data.onOff, data.password);
        if(ret == 0) {
            mIsLocking = !data.onOff;
            mIsUnLocking = data.onOff;
            refreshCtrlLockState(data.onOff);
        }
        Log.Activity.d("DEBUG ret = " + ret + ", onOff = " + data.onOff);
        return true;
    }

    //显示输入密码的对话框
    private void showInputPasswordDialog() {
        final PwdInputDialogFragment mPwdInputDialog = DialogFactory.buildInputPwdDialog(getStringSafely(R.string.ylck_ctrl_input_pwd_dialog_title));
        // Auto dismiss is off so the OK handler can leave the dialog open when input is
        // incomplete. The handler dismisses the dialog itself after passing the unlock command.
        mPwdInputDialog.setAutoDismiss(false);
        mPwdInputDialog.setNegativeMsg(R.string.common_cancel);
        mPwdInputDialog.setPositiveMsg(R.string.bsvw_comm_ok,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPwdInputDialog.isInputFinished()) {
                    showAlert(getStringSafely(R.string.ylck_set_pwd_not_input_finished));
                    return;
                }
                mCommCmdHandler.onHappened(KEY_LOCK, new CmdLockData(true, mPwdInputDialog.getPasswordNumber()));
                mPwdInputDialog.dismiss();
            }
        });
        mPwdInputDialog.show(this);
    }

    private void refreshLockStatus() {
        if(mSlave == null) {
            return;
        }
        // The status image follows isDoorOpen only, not the guard state.
        if(mSlave.isDoorOpen()) {
            mIvLockStatusImg.setImageResource(R.drawable.ylck_img_ctrl_unlock);
        } else {
            mIvLockStatusImg.setImageResource(R.drawable.ylck_img_ctrl_locked);
        }
    }

    private void refreshCtrlGuardStatus() {
        if(mSlave == null) {
            return;
        }
        // The action not in effect is drawn red and the current one gray; for example, when
        // guarded, the unguard row is red.
        if(mSlave.isGuard()) {
            mIvCtrlUnguard.setColorFilter(mColorRed);
            mTvCtrlUnguard.setTextColor(mColorRed);
            mIvCtrlGuard.setColorFilter(mColorGray);
            mTvCtrlGuard.setTextColor(mColorGray);
        } else {
            mIvCtrlUnguard.setColorFilter(mColorGray);
            mTvCtrlUnguard.setTextColor(mColorGray);
            mIvCtrlGuard.setColorFilter(mColorRed);
            mTvCtrlGuard.setTextColor(mColorRed);
        }
    }

    /**
     * Grays only the button for the command just accepted. refreshCtrlNoLockStatus restores green
     * on the next page refresh.
     */
    private void refreshCtrlLockState(boolean openLock) {
        if(openLock) {
            mIvCtrlUnlock.setColorFilter(mColorGray);
            mTvCtrlUnlock.setTextColor(mColorGray);
        } else {
            mIvCtrlLock.setColorFilter(mColorGray);
            mTvCtrlLock.setTextColor(mColorGray);
        }
    }

    private void refreshCtrlNoLockStatus() {

        mIvCtrlUnlock.setColorFilter(mColorGreen);
        mTvCtrlUnlock.setTextColor(mColorGreen);
        mIvCtrlLock.setColorFilter(mColorGreen);
        mTvCtrlLock.setTextColor(mColorGreen);
    }

    /**
     * Payload for KEY_LOCK: onOff true means unlock. password is the number typed in the dialog,
     * the value returned by the set-password screen, or 0 when locking.
     */
    private class CmdLockData{
         boolean onOff;
         int password;

         CmdLockData(boolean onOff, int password) {
            this.onOff = onOff;
            this.password = password;
        }
    }

}
