/*
 * Numeric keypad page that collects a lock password and asks the device to open the lock remotely.
 * Each digit key appends to the pwd buffer and rewrites the disabled text field from it, so the
 * field changes only through the keypad. OK checks the length against the ClibBldLockStat limits,
 * calls remoteOpenLock and, on a zero return, shows a loading dialog. The outcome arrives later as
 * kit event 1754, which closes the dialog and either finishes the page or shows the error.
 * showThisPage is the way in, passing the device handle in the bundle.
 */
package com.galmevo.bldlock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.data.McbBldLockInfo;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.EditInputLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbBldLockInputPwdFragment extends BaseFragment implements KitEventHandler {

    private Button mBtn0;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private Button mBtn5;
    private Button mBtn6;
    private Button mBtn7;
    private Button mBtn8;
    private Button mBtn9;
    private Button mBtnDel;

    private EditText mEtPwd;
    private EditInputLayout mEilPwd;
    private Button mBtnClear;
    private Button mBtnOK;

    private MsgDialogFragment mLoadingDialog;
    private McbBldLockSlave mcbBldLockSlave;

    /**
     * Holds the digits typed so far. mEtPwd always shows its content.
     */
    private StringBuilder pwd = new StringBuilder();

    /**
     * Opens this page through SimpleActivity, with the handle under bf.k.handle and true under
     * bf.k.st.
     */
    public static void showThisPage(int handle, Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, McbBldLockInputPwdFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(R.string.bldl_lock_pwd);

    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if(!(dev instanceof McbBldLockSlave)){
            return false;
        }
        mcbBldLockSlave = (McbBldLockSlave) dev;
        return mcbBldLockSlave == null ? false : true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bldl_layout_input_pwd);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        mEilPwd = (EditInputLayout) findViewById(R.id.bldl_pwd_layout);
        mEtPwd = (EditText) findViewById(R.id.bldl_ed_pwd);
        mBtn1 = (Button) findViewById(R.id.bldl_btn_1);
        mBtn2 = (Button) findViewById(R.id.bldl_btn_2);
        mBtn3 = (Button) findViewById(R.id.bldl_btn_3);
        mBtn4 = (Button) findViewById(R.id.bldl_btn_4);
        mBtn5 = (Button) findViewById(R.id.bldl_btn_5);
        mBtn6 = (Button) findViewById(R.id.bldl_btn_6);
        mBtn7 = (Button) findViewById(R.id.bldl_btn_7);
        mBtn8 = (Button) findViewById(R.id.bldl_btn_8);
        mBtn9 = (Button) findViewById(R.id.bldl_btn_9);
        mBtn0 = (Button) findViewById(R.id.bldl_btn_0);
        mBtnOK = (Button) findViewById(R.id.bldl_btn_ok);
        mBtnClear = (Button) findViewById(R.id.bldl_btn_clear);
        mBtnDel = (Button) findViewById(R.id.bldl_btn_del);
        int on   = getColor(R.color.comm_white);
        int off  = getColor(R.color.comm_white_70);
        mEilPwd.setToggleColorList(UiUtils.View.buildColorStateListDrawable(Color.TRANSPARENT, off, on, on));
        mEilPwd.setChecked(true);
        // Disabled so the system keyboard cannot edit the field, which keeps its text equal to
        // pwd.
        mEtPwd.setEnabled(false);

        setOnClickListener(mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6, mBtn7, mBtn8, mBtn9, mBtn0, mBtnOK, mBtnClear, mBtnDel);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if(view == mBtn1){
            pwd.append("1");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn2){
            pwd.append("2");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn3){
            pwd.append("3");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn4){
            pwd.append("4");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn5){
            pwd.append("5");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn6){
            pwd.append("6");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn7){
            pwd.append("7");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn8){
            pwd.append("8");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn9){
            pwd.append("9");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtn0){
            pwd.append("0");
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtnOK){
            // An empty buffer and an out-of-range length show the same tip, formatted with the
            // minimum and maximum lengths.
            if(pwd.length() <= 0){
                AlertToast.showAlert(SysUtils.Text.format(ThemeManager.getString(R.string.bldl_input_pwd_tips),
                        ClibBldLockStat.PWD_LENGTH_MIN, ClibBldLockStat.PWD_LENGTH_MAX));
                return;
            }
            if(pwd.length() < ClibBldLockStat.PWD_LENGTH_MIN || pwd.length() > ClibBldLockStat.PWD_LENGTH_MAX){
                AlertToast.showAlert(SysUtils.Text.format(ThemeManager.getString(R.string.bldl_input_pwd_tips),
                        ClibBldLockStat.PWD_LENGTH_MIN, ClibBldLockStat.PWD_LENGTH_MAX));
                return;
            }
            // Sends the field text, which matches pwd. A nonzero return shows a fail toast and no
            // loading dialog, since no result event is then awaited.
            int ret = mcbBldLockSlave.remoteOpenLock(mEtPwd.getText().toString());
            if(ret != 0){
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                return;
            }
            // The dialog stays up until event 1754 arrives in onKitEventReceived.
            showLaodingDialog();
        }else if (view == mBtnClear){
            // Empties the buffer entirely and blanks the field.
            pwd.delete(0, pwd.length());
            mEtPwd.setText(pwd.toString());
        }else if (view == mBtnDel){
            // Delete removes only the last digit and does nothing on an empty buffer.
            if(pwd.length() > 0){
                pwd.delete(pwd.length()-1,pwd.length());
                mEtPwd.setText(pwd.toString());
            }
        }
    }

    /**
     * 显示加载提示
     */
    private void showLaodingDialog() {
        // Built once on first use and reused on later OK presses.
        if (null == mLoadingDialog) {
            mLoadingDialog = DialogFactory.buildLoadingDialog(null, new OnDefaultDialogListener() {

            });
        }
        // Touch cancel is turned off, so touching outside does not close the dialog while the
        // result is pending.
        mLoadingDialog.setTouchCancelEnable(false);
        mLoadingDialog.show(this);
    }

    /**
     * 使加载提示消失
     */
    private void dismissLoadingDialog() {
        // The visibility check makes a result event with no dialog shown a no-op here.
        if (null != mLoadingDialog && mLoadingDialog.isVisible()) {
            mLoadingDialog.dismiss();
        }
    }

    /*--------------------------------------- 事件处理 ---------------------------------------*/
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens only for the remote-open result event, from the first resume until the page is destroyed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1754);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
    }

    @Override
    public void onDestroy() {
        // Removes the listener that onCompatResume registered, so no result event reaches a
        // destroyed page.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        super.onDestroy();
    }

    @Override
    public void onKitEventReceived(int eventType, int param, int error) {
        UiUtils.Dev.logKitEvent(this, eventType, param, error);
        // 远程开锁结果
        if(eventType == 1754){
            dismissLoadingDialog();
            // An error value of 1 counts as success: it shows a success toast and closes the page.
            // Any other value is turned into a message by getLockErrCode, and the page stays open
            // for another try.
            if(error == 1){
                AlertToast.showSuccessToast(getString(R.string.bldl_open_lock_success));
                finish();
            }else{
                AlertToast.showFailedToast(McbBldLockInfo.getLockErrCode(error));
            }
        }
    }
}
