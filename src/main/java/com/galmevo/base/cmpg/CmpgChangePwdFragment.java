/*
 * Changes the device password on a form with three fields. Each field sets a flag when non-empty,
 * and the OK button is enabled only while all three flags are true. On OK, the two new entries
 * must match and the old password must pass Clib.jniCheckSamePwd for mHandle. An ADMIN permission
 * check follows, then jniModifyPassword is sent. When that call's mapped result is 0, the button
 * is disabled and the final outcome comes back as a kit event. Event 7 stores the new password
 * locally and closes the page; event 8 reports failure and re-enables the button.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmpgChangePwdFragment extends BaseFragment implements KitEventHandler {
    /**
     * 5000 ms: how long the OK button stays disabled after a request is accepted, unless a result
     * event re-enables it sooner.
     */
    private static final int DELAY_RESET_BTN_MS = 5 * 1000;
    protected EditText mEdtOldPwd;
    protected EditText mEdtNewPwd;
    private Button mBtnOK;
    protected EditText mEdtNewAgainPwd;
    /**
     * Holds the password that was submitted, until event 7 saves it to the local database.
     */
    private String mNewPwd;
    private boolean mFlagOld = false;
    private boolean mFlagNew = false;
    private boolean mFlagNewAgain = false;
    private Handler mHandler = new Handler();

    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        // Puts the given handle in the arguments under "bf.k.handle", together with a true
        // "bf.k.st" flag.
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), CmpgChangePwdFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_change_pwd_title));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_change_pwd);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The button tracks the three non-empty flags. Clearing any field disables it again.
        if (mFlagOld && mFlagNew && mFlagNewAgain) {
            mBtnOK.setEnabled(true);
        } else {
            mBtnOK.setEnabled(false);
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册所有事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Removes every pending post, including resetTask, so the button is not re-enabled after
        // pause.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if(v == mBtnOK) {
            String newPwd = mEdtNewPwd.getText().toString();
            String newAgainPwd = mEdtNewAgainPwd.getText().toString();
            // The checks run in order: matching new entries, then the old password, then
            // permission. Each failure stops the submit. The first two show a toast; a missing
            // ADMIN permission returns without a message.
            if (!SysUtils.Text.equals(newPwd, newAgainPwd)) {
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_new_old_pwd_not_equals));
                return;
            }

            String oldPwd = mEdtOldPwd.getText().toString();

            if (!Clib.jniCheckSamePwd(mHandle, oldPwd)) {
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_old_pwd_not_same));
                return;
            }

            /* 是否为管理员身份, 不是则直接返回 */
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // A mapped result of 0 only means the request went out. Success or failure arrives
            // later as event 7 or 8.
            int retCode = Clib.jniModifyPassword(mHandle, newPwd);
            if (KitRs.clibRsMap(retCode) == 0) {
                mNewPwd = newPwd;

                // Disabling the button blocks repeat submits until event 8 or resetTask turns it
                // back on.
                mBtnOK.setEnabled(false);
                mHandler.postDelayed(resetTask, DELAY_RESET_BTN_MS);
            }else {
                AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_change_pwd_fail));
            }
        }
    }

    @Override
    protected void initView() {
        mBtnOK = (Button) findViewById(R.id.btn_change_pwd_ok);
        setOnClickListener(mBtnOK);
        mEdtOldPwd = (EditText) findViewById(R.id.edt_change_pwd_old);
        mEdtNewPwd = (EditText) findViewById(R.id.edt_change_pwd_new);
        mEdtNewAgainPwd = (EditText) findViewById(R.id.edt_change_pwd_new_again);

        mEdtOldPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher recomputes its own flag on every edit and then refreshes the button
                // state.
                mFlagOld = !SysUtils.Text.isEmpty(s);
                refreshPageUi();
            }
        });

        mEdtNewPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mFlagNew = !SysUtils.Text.isEmpty(s);
                refreshPageUi();
            }
        });

        mEdtNewAgainPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mFlagNewAgain = !SysUtils.Text.isEmpty(s);
                refreshPageUi();
            }
        });
    }

    @Override
    public void onKitEventReceived(int evtId, int hComm, int attch) {
        UiUtils.Dev.logKitEvent(this, evtId, hComm, attch);
        switch (evtId) {
            // 密码修改成功
            case 7: {
                // The new password is saved under the device's serial only when a device is
                // available. Either way, success is shown and the page closes.
                BaseDev dev = getBaseDev();
                if(dev != null) {
                    ShareData.sLocalDBManager.addSimpleUser(dev.getSn(), mNewPwd);
                }

                AlertToast.showAlert(CmpgChangePwdFragment.this, ThemeManager.getString(R.string.bsvw_change_pwd_succ));
                // 关闭页面
                finish();
            }break;

            // 密码修改失败
            case 8: {
                AlertToast.showAlert(CmpgChangePwdFragment.this, ThemeManager.getString(R.string.bsvw_change_pwd_fail));
                // Re-enables the button so the user can try again right away, without waiting for
                // resetTask.
                mBtnOK.setEnabled(true);
            }break;

            default:
                break;
        }
    }

    /**
     * Runs DELAY_RESET_BTN_MS after an accepted request, so the button works again even if neither
     * event has arrived.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            mBtnOK.setEnabled(true);
        }
    };
}
