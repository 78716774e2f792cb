/*
 * After a device joins the network, this page shows its serial as read-only, a nickname and, where
 * allowed, a new password field, then sends the changes to the device. The nickname is the last
 * cached name for the serial or the device's themed default name. On OK the input is checked, and
 * the native library is asked to change the nickname and, if supported, the password; each request
 * sent moves its MOD_STATE field to START. The page then shows a wait dialog, posts itself as a
 * 30-second timeout and registers for kit events on mHandle; events 5 to 8 move the states to
 * SUCCESS or FAIL. Once every sent request has succeeded, the page cancels the timeout and opens
 * the label-picking page, and an OK result from there leads to the device's control page.
 */
package com.galmevo.base.cmpg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * 配网完成后的设备信息设置界面
 *
 */
public class CmpgSmartConfigNextFragment extends BaseFragment implements KitEventHandler, Runnable {
    /**
     * Delay before mRefreshModifyPwd re-reads the device when the linkage flag is not yet valid:
     * 10 000 ms.
     */
    private static final int DEF_LOADING_TIME = 10 * 1000;
    /**
     * Timeout for the change requests: run() fires after 30 000 ms unless doSuccessEvent or
     * doFailedEvent removes it first.
     */
    private static final int DEF_MODIFY_TIME = 30 * 1000;
///<editor-fold desc="控件">
    private EditText mEtSn;
    private EditText mEtName;
    private EditText mEtPwd;
    protected Button mBtnOk;
    private ImageView mImgVName;
///</editor-fold>
    private static final String DEF_PWD = "123456";
    /**
     * Passed to gotoPickLabelPage; onActivityResult acts only on results carrying this code.
     */
    protected static final int REQUEST_CODE_PICK_LABEL = 0xf0;
///<editor-fold desc="缓存与变量">
    protected WifiDev mWifiDev;
    /**
     * Byte limit for the UTF-8 nickname; initView replaces the default 32 with the value from
     * jniGetMaxNameLen.
     */
    private int MAX_NICKNAME_LEN = 32;
    /**
     * Decides both whether the password field is shown and whether doChangeOk sends a password
     * change.
     */
    private boolean mSupportModifyPwd;
    /**
     * Names cached for this serial; when empty, the name-picker icon is hidden and gets no click
     * listener.
     */
    private List<NickNameHelper.NameItem> mCacheItems = new LinkedList<>();
///</editor-fold>
///<editor-fold desc="状态机">
    public enum MOD_STATE {NONE, START, SUCCESS, FAIL}
    protected MOD_STATE modNickname = MOD_STATE.NONE;
    protected MOD_STATE modPasswd = MOD_STATE.NONE;
///</editor-fold>

///<editor-fold desc="基类">
    /**
     * 跳转到指定界面
     */
    public static void showThisPage(
            @NonNull Context context, int originRequestCode) {
        SimpleActivity.startFragment(context, CmpgSmartConfigNextFragment.class, originRequestCode);
    }
    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.bsvw_dev_setting_dev_info));
        // Runs once after DEF_LOADING_TIME: it re-reads the device, sets password support from the
        // linkage flag at that moment and closes the wait dialog opened in refreshModifyPwd.
        mRefreshModifyPwd = new Runnable() {
            @Override
            public void run() {
                initDatas();
                // The flag is read as it stands now; no second delay is posted, even if it is
                // still not valid.
                mSupportModifyPwd = !mWifiDev.isSupportLnkg();
                mEtPwd.setVisibility(mSupportModifyPwd ? View.VISIBLE : View.GONE);
                dismissWaitDialog();
            }
        };
    }

    @Override
    protected boolean initDatas() {
        // mWifiDev is replaced only when the device is a WifiDev, but true is returned for any
        // non-null device.
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof WifiDev) {
            mWifiDev = (WifiDev) baseDev;
        }
        return baseDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_smart_config_next);
    }

    @Override
    protected void initView() {
        mEtSn = (EditText) findViewById(R.id.bsvw_et_sn);
        mEtName = (EditText) findViewById(R.id.bsvw_et_name);
        mEtPwd = (EditText) findViewById(R.id.bsvw_et_pwd);
        mBtnOk = (Button) findViewById(R.id.bsvw_btn_ok);
        mImgVName = (ImageView) findViewById(R.id.imgv_name_org);
        setOnClickListener(mBtnOk);

        // TYPE_NULL on the next line keeps the keyboard from editing the serial.
        mEtSn.setText(BsLogicUtils.Business.formatSn(mWifiDev.getSn()));
        mEtSn.setInputType(InputType.TYPE_NULL);

        // checkInput compares the nickname's UTF-8 byte count with this limit.
        MAX_NICKNAME_LEN = Clib.jniGetMaxNameLen(mHandle, 0);

        // Both refreshes read mWifiDev and the views bound above, so they must come after them.
        refreshDevNickName();
        refreshModifyPwd();
    }

    /**
     * When reuse of original names is enabled, the latest cached name for the serial is used; if
     * that is off or empty, the themed default name is used instead.
     */
    private void refreshDevNickName() {
        String nickName = null;
        if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
            NickNameHelper.NameItem nameItem = NickNameHelper.getHelper()
                    .findLast(mWifiDev.getSn());
            if (nameItem != null) {
                nickName = nameItem.devName;
            }
        }

        nickName = SysUtils.Text.isEmpty(nickName) ? ThemeManager.getString(mWifiDev.getNameRid()) : nickName;
        mEtName.setText(nickName);
        // Puts the cursor at the end of the prefilled name.
        mEtName.setSelection(mEtName.getEditableText().length());

        // Cleared before refilling so a repeated call does not duplicate entries.
        mCacheItems.clear();
        mCacheItems.addAll(NickNameHelper.getHelper().findAll(mWifiDev.getSn(), false));

        if (mCacheItems.isEmpty()) {
            mImgVName.setVisibility(View.GONE);
        } else {
            mImgVName.setVisibility(View.VISIBLE);
            setOnClickListener(mImgVName);
        }

        //设备新增时的初始化
        NickNameHelper.getHelper().smartConfigDev();
    }

    //接口刷新导致的刷新界面
    private Runnable mRefreshModifyPwd;
    protected void refreshModifyPwd() {
        // Non-linkage apps always allow the password change; in linkage apps a device that
        // supports linkage hides the field.
        if (ShareData.sAppConfigHelper.isLnkgApp()) {
            if (mWifiDev.isSupportLnkgValid()) {
                mSupportModifyPwd = !mWifiDev.isSupportLnkg();
                mEtPwd.setVisibility(mSupportModifyPwd ? View.VISIBLE : View.GONE);
            } else {
                // The wait dialog stays up until mRefreshModifyPwd runs or the page is destroyed.
                postDelay(mRefreshModifyPwd, DEF_LOADING_TIME);
                showWaitDialog("");
            }
        } else {
            mSupportModifyPwd = true;
            mEtPwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Valid data leads to the control page, otherwise to the main page; in both cases base
        // back handling still runs.
        if (mWifiDev.checkDataValid()) {
            mWifiDev.gotoControlPage(this, true);
        } else {
            UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
        }
        return super.onBackPressed();
    }

    protected boolean supportModifyPwd() {
        return mSupportModifyPwd;
    }
///</editor-fold>

///<editor-fold desc="点击事件">
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        // The OK button sends changes only when checkInput passes.
        if (id == R.id.bsvw_btn_ok) {
            if (checkInput()) {
                doChangeOk();
            }
        } else if (id == R.id.imgv_name_org) {
            // A picked name replaces the field text, with the cursor moved to its end.
            NickNameHelper.getHelper().showSeltNameDialog(this, mCacheItems, new StripDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClick(String item) {
                    mEtName.setText(item);
                    mEtName.setSelection(mEtName.getEditableText().length());
                }
            });
        }
    }
///</editor-fold>

///<editor-fold desc="消息">
    @Override
    public void onCompatPause() {
        super.onCompatPause();
    }

    /**
     * The nickname request is sent first; a non-zero result from KitRs.clibRsMap shows an alert
     * and finishes without trying the password. A state becomes START only after its request is
     * accepted, so the event handlers wait only for requests really sent. Example: with the
     * password unsupported, modPasswd stays NONE, which isEffectStat counts as done, so event 5
     * alone completes the page.
     */
    private void doChangeOk() {
        // Trimmed the same way as in checkInput, so the checked text is the text sent.
        String nickName = this.mEtName.getText().toString().trim();
        String password = this.mEtPwd.getText().toString().trim();
        // 开始配置设备昵称与密码，记录状态机
        int ret = KitRs.clibRsMap(Clib.jniModifyNickname(mHandle, nickName));
        if (ret != 0) {
            Log.Fragment.e("modify nickname failed,handle=%d, name=%s, ret=%d",
                    mHandle, nickName, ret);
            showAlert(getStringSafely(R.string.bsvw_comm_settings_nickname_fail));
            finish();
            return;
        }
        modNickname = MOD_STATE.START;
        //run modifypw
        if (supportModifyPwd()) {
            // If this fails, the nickname request has already been accepted, yet the page still
            // finishes.
            ret = KitRs.clibRsMap(Clib.jniModifyPassword(mHandle, password));
            if (ret != 0) {
                Log.Fragment.e("modify pwd failed, ret=%d", ret);
                showAlert(getStringSafely(R.string.bsvw_change_pwd_fail));
                finish();
                return;
            }
            modPasswd = MOD_STATE.START;
        }
        // 等待设备修改密码结果或超时事件
        UiUtils.View.tryHideSoftInput(getActivity());
        onSendCmdOK();
    }

    /**
     * removePost runs before postDelay, so a second submit, such as Ignore in the default-password
     * notice, leaves one timeout, not two. The registration routes the device's result events to
     * onKitEventReceived.
     */
    protected void onSendCmdOK() {
        showWaitDialog("");
        removePost(this);
        postDelay(this, DEF_MODIFY_TIME);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending password refresh so it does not run on a destroyed page.
        removePost(mRefreshModifyPwd);
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Checks run in order: non-empty name, UTF-8 byte length within MAX_NICKNAME_LEN, then, if
     * password change is supported, a non-empty password that is not DEF_PWD. Example: 11
     * characters of 3 UTF-8 bytes each make 33 bytes and are rejected under a limit of 32.
     */
    private boolean checkInput() {
        String name = mEtName.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AlertToast.showAlertCenter(this,
                    getString(R.string.bsvw_nickname_empty));
            return false;
        }
        try {
            if (name.getBytes("utf-8").length > MAX_NICKNAME_LEN) {
                AlertToast.showAlertCenter(this,
                        getString(R.string.bsvw_nickname_toolong));
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            AlertToast.showAlertCenter(this,
                    getString(R.string.bsvw_nickname_invalid));
            return false;
        }
        if (supportModifyPwd()) {
            if (TextUtils.isEmpty(pwd)) {
                AlertToast.showAlertCenter(this,
                        getString(R.string.bsvw_passwd_empty));
                return false;
            }
            // This is the last check, so Ignore in the notice skips nothing else when it calls
            // doChangeOk directly.
            if (DEF_PWD.equals(pwd)) {
                showDefPasswordNotice();
                return false;
            }
        }
        return true;
    }

    private void showDefPasswordNotice() {
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.bsvw_passwd_is_default),
                0);
        dialog.setTitle(R.string.bsvw_comm_remind_tips);
        // Reset clears the password and moves focus to it for a new entry.
        dialog.setNegativeMsg(R.string.bsvw_comm_reset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空密码并让其可编辑
                mEtPwd.setText("");
                mEtPwd.setFocusableInTouchMode(true);
                mEtPwd.requestFocus();
                dialog.dismiss();
            }
        });
        // Ignore submits the default password as entered.
        dialog.setPositiveMsg(R.string.bsvw_comm_ignore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 继续储存用户填写的信息
                doChangeOk();
                dialog.dismiss();
            }
        });

        dialog.show(this);
    }
    /**
     * Event 4 clears the extra data kept for the device, 5 and 7 mark nickname and password
     * success, and 6 and 8 mark their failure.
     */
    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        switch (eventId) {
            case 4:
                ShareData.sExtDataManager.cleanUpDev(mWifiDev);
                break;
            case 5:
                // The guard keeps a repeated success event from running the success path twice;
                // the same holds for event 7 below.
                if (modNickname != MOD_STATE.SUCCESS) {
                    modNickname = MOD_STATE.SUCCESS;
                    doSuccessEvent();
                }
                break;
            case 6:
                modNickname = MOD_STATE.FAIL;
                doFailedEvent();
                break;
            case 7:
                if (modPasswd != MOD_STATE.SUCCESS) {
                    modPasswd = MOD_STATE.SUCCESS;
                    onPasswordOk();
                }
                break;
            case 8:
                modPasswd = MOD_STATE.FAIL;
                doFailedEvent();
                break;
            default:
                break;
        }
    }

    /**
     * 密码修改成功后的回调，子类可覆写
     */
    protected void onPasswordOk() {
        // The default forwards to doSuccessEvent, which checks both states before moving on.
        doSuccessEvent();
    }

    private void doSuccessEvent() {
        // Moves on only when both states are NONE or SUCCESS; otherwise doFailedEvent waits while
        // either is still START. Example: nickname SUCCESS and password START wait here, and when
        // event 7 arrives both count as done.
        if (isEffectStat(modNickname) && isEffectStat(modPasswd)) {
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
            removePost(this);
            doSwitchPage();
        } else {
            doFailedEvent();
        }
    }

    /**
     * 跳转到选择标签页面，跳转失败则直接退出
     */
    protected void doSwitchPage() {
        Bundle args = new Bundle();
        // The handle goes to the label page under the key "bf.k.handle".
        args.putInt("bf.k.handle", mHandle);
        if (!UiShareData.sCmpgManager.gotoPickLabelPage(this, args, REQUEST_CODE_PICK_LABEL)) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the label page is handled; any other result leaves this page
        // open.
        if (requestCode == REQUEST_CODE_PICK_LABEL && resultCode == Activity.RESULT_OK) {
            // The device is re-read so the control-page check uses current data; both failure
            // branches show the same toast, and the page finishes in every case.
            boolean init = initDatas();
            if (init) {
                if (mWifiDev.checkDataValid()) {
                    mWifiDev.gotoControlPage(this, true);
                } else {
                    final String err = ThemeManager.getString(R.string.bsvw_comm_obtain_data);
                    AlertToast.showAlert(err);
                }
            } else {
                final String err = ThemeManager.getString(R.string.bsvw_comm_obtain_data);
                AlertToast.showAlert(err);
            }
            finish();
        }
    }

    private void doFailedEvent() {
        // Acts only once no request is still START, so a failure waits for the other request's
        // result.
        if (modNickname != MOD_STATE.START
                && modPasswd != MOD_STATE.START) {
            String msg = "";
            if (modNickname == MOD_STATE.FAIL) {
                msg = getStringSafely(R.string.bsvw_comm_settings_nickname_fail);
            }
            if (modPasswd == MOD_STATE.FAIL) {
                // Both messages are joined when both failed; a single failure shows only its own
                // text.
                msg += getStringSafely(R.string.bsvw_change_pwd_fail);
            }
            // The timeout and wait dialog are cleared, but the event registration stays.
            removePost(this);
            dismissWaitDialog();
            showAlert(msg);
        }
    }

    private boolean isEffectStat(MOD_STATE mState) {
        // NONE counts as done because that request was never sent.
        return (mState == MOD_STATE.NONE) || mState == MOD_STATE.SUCCESS;
    }

    @Override
    public void run() {
        // The timeout leaves the states unchanged and the registration in place, so a late event
        // is still handled.
        showAlert(getStringSafely(R.string.bsvw_comm_fail));
        dismissWaitDialog();
    }
///</editor-fold>
}
