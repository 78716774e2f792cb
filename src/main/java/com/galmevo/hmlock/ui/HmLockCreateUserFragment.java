/*
 * Lets an admin-level user add a password user to a lock device. The OK button is enabled only
 * when a name is entered and the password has at least 6 characters. A click checks permission and
 * checks the name against the device's valid users, then sends an add-password request. A zero
 * return shows a non-cancelable wait dialog with a 15-second timeout. The lock's answer arrives in
 * onKitEventReceived as event 1719, and handleEventResult maps it; on success the name is saved in
 * a dictionary keyed by the device serial number and the new user's id. Events are registered in
 * onCompatResume and removed in onCompatPause.
 */
package com.galmevo.hmlock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 创建密码用户界面.
 */
public class HmLockCreateUserFragment extends BaseFragment implements KitEventHandler {

    // 返回结果：OK
    private static final int RET_OK = 0;
    // 返回结果：重复
    private static final int RET_REPEAT = 5;
    // 返回结果：已存在
    private static final int RET_EXIST = 4;
    // 等待提示框.
    private MsgDialogFragment mWaitDialogFragment;
    // 延迟（毫秒）用于超时等待提示框.
    private static final int DELAY_LOADING_DIALOG_MS = 15 * 1000;
    /**
     * Serves only the wait-dialog timeout; both showing and dismissing the dialog clear all its
     * callbacks, so at most one timeout is ever pending.
     */
    private Handler mHandler = new Handler();

    private ClearableLinedEditText mCleUserName;
    private EditText mEdtUserPwd;
    private Button mBtnOK;

    /**
     * Set by initDatas only when the device for mHandle is a McbHmLockSlave; onCompatResume and
     * the click handler use it without a null check.
     */
    private McbHmLockSlave mMcbHmLockSlave;
    /**
     * Latest name text from the name field's listener; it stays null until the first change, which
     * refreshBtnState treats as empty.
     */
    private String mUserName;
    /**
     * Latest password text, updated after every edit and read by refreshBtnState and the add
     * request.
     */
    private String mUserPwd;

    /**
     * Opens this page in a SimpleActivity, passing the device handle and a true flag as extras.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(), HmLockCreateUserFragment.class, bundle);
    }

    /**
     * 初始化字段，如：获取传入参数与初始化私有变量操作.
     */
    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hmck_create_user_title));
    }

    /**
     * 初始化数据信息，如：获取设备、数据相关信息操作.
     */
    @Override
    protected boolean initDatas() {
        // Looks the device up by handle; a missing device or one of another type leaves the field
        // as it was.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) baseDev;
        }
        return mMcbHmLockSlave != null;
    }

    /**
     * 设置内容view.
     */
    @Override
    protected void setContent() {
        this.setContentView(R.layout.hmck_fragment_create_user);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 注册门锁通信事件.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1700, 1799);

        // 注册设备基本事件.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 0, 99);

        // 注册网关设备基本事件.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mMcbHmLockSlave.getMasterHandle(),
                0, 99);

        // 更换设备离线提示文字.
        checkDevOffline(mMcbHmLockSlave);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // 取消等待框.
        dismissHmWaitDialog();

        // 取消设备事件监听.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        mCleUserName = (ClearableLinedEditText) findViewById(R.id.cle_hm_user_name);
        mEdtUserPwd = (EditText) findViewById(R.id.edt_hm_user_pwd);
        mBtnOK = (Button) findViewById(R.id.btn_hm_create_user);

        setOnClickListener(mBtnOK);

        // 设置清除框截取长度.
        mCleUserName.setLimitInputLength(true);
        // 用户名清除框.
        mCleUserName.setShowCrossDel(false);
        mCleUserName.setAlwaysShowCrossDel(false);
        mCleUserName.setShowLenLimit(false);
        // Caps the user name at 21 characters; setLimitInputLength(true) is set first so the cap
        // is applied to input.
        mCleUserName.setMaxLength(21);
        mCleUserName.setColorLine(ThemeManager.getColor(R.color.transparent));

        // 设置名称文本框，右对齐显示文本.
        EditText editText = mCleUserName.getInputEditView();
        // Shows the name right-aligned and vertically centred in the row.
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(14);
        editText.requestFocus();

        // 注册用户名修改事件通告.
        mCleUserName.setOnTextChangeListener(
                new ClearableLinedEditText.OnTextChangeListener() {

                    @Override
                    public void onChanged(String lastText, String changedText) {
                        // Kept for refreshBtnState, the duplicate-name check and the dictionary
                        // write after success.
                        mUserName = changedText;
                        // 刷新确认按钮状态.
                        refreshBtnState();
                    }
                });

        // 用户密码框.
        mEdtUserPwd.setMaxEms(10);
        // The filter caps the password at 10 characters; together with the minimum of 6 in
        // refreshBtnState, accepted passwords are 6 to 10 characters long.
        mEdtUserPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mEdtUserPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mUserPwd = s.toString();
                refreshBtnState();
            }
        });
        // Copy and paste are turned off for the password field.
        UiUtils.View.setEditTextDisableCopyAndPaste(mEdtUserPwd);

        // 刷新确认按钮状态.
        refreshBtnState();
    }

    /**
     * 显示门锁等待 Dialog.
     */
    private void showHmWaitDialog() {
        // Closing any earlier dialog first also removes its timeout, so only one dialog and one
        // timer exist.
        dismissHmWaitDialog();

        // 创建等待提示框.
        mWaitDialogFragment = DialogFactory
                .buildLoadingDialog(ThemeManager.getString(R.string.hmck_create_user_loading), null);
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setCancelable(false);
        mWaitDialogFragment.setStyle((byte) 2);
        mWaitDialogFragment.setViewHzMode(false);
        mWaitDialogFragment.show(this);

        // 超时定时器.
        mHandler.removeCallbacksAndMessages(null);
        // If no event 1719 arrives within 15 000 ms, the dialog closes and the failure alert
        // appears; a result that arrives in time dismisses the dialog and removes this callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissHmWaitDialog();
                showAlert(ThemeManager.getString(R.string.hmck_create_user_fail));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * 隐藏门锁等待 Dialog.
     */
    private boolean dismissHmWaitDialog() {
        // WaitDialog 存在,进行消除操作.
        if (null != mWaitDialogFragment) {
            mWaitDialogFragment.dismiss();
            // Removes the pending timeout so it cannot fire after the dialog is gone.
            mHandler.removeCallbacksAndMessages(null);
            mWaitDialogFragment = null;
            return true;
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // While the wait dialog is up, Back closes only the dialog and consumes the press, so the
        // page stays open.
        if (dismissHmWaitDialog()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * 刷新确认按钮状态.
     */
    private void refreshBtnState() {
        // Example: name "A" with password "12345" leaves the button disabled; the password
        // "123456" enables it.
        if (SysUtils.Text.isEmpty(mUserName)
                || SysUtils.Text.isEmpty(mUserPwd)
                || mUserPwd.length() < 6) {
            // 用户名或密码为空，或密码过短.
            mBtnOK.setEnabled(false);
        } else {
            mBtnOK.setEnabled(true);
        }
    }

    /**
     * 检查用户名是否重复.
     *
     * @return true, name repeat; otherwise false.
     */
    private boolean checkUserNameRepeat() {
        // Only valid users count, and a match is an exact, case-sensitive equality against either
        // the user's own name or the name stored in the dictionary.
        ClibHmLockUser[] userArray = mMcbHmLockSlave.getLockUsers();
        if (!SysUtils.Arrays.isEmpty(userArray)) {
            // The serial number plus each user's dict id keys the stored display name.
            long sn = mMcbHmLockSlave.getSn();
            for (ClibHmLockUser user : userArray) {
                if (user.isValid()) {
                    // 有效用户.
                    if (mUserName.equals(user.getName())
                            || mUserName.equals(ShareData.sExtDataManager.getDictValue(sn, user.getDictId()))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v == mBtnOK) {
            // 管理员以上的用户才能进行密码的增加操作.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // 尝试隐藏软键盘.
            UiUtils.View.tryHideSoftInput(getActivity());

            // 检查用户名是否重复.
            if (checkUserNameRepeat()) {
                // 提示用户名重复
                showAlert(ThemeManager.getString(R.string.hmck_create_user_name_repeat));
                return;
            }

            // A return of 0 only means the request was sent. The lock's real outcome arrives later
            // as event 1719 with the code in errId.
            int result = mMcbHmLockSlave.ctrlAddPwdUser((byte) 0, mUserPwd);
            // Any nonzero return means the request was not sent, so no wait dialog or timer is
            // started and a generic failure alert is shown.
            if (result == 0) {
                // 显示连接等待 Dialog.
                showHmWaitDialog();
            } else {
                // 提示用户.
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    /**
     * 处理创建密码用户结果.
     */
    private void handleEventResult(int ret) {
        // errId 0 means success, 5 a duplicate and 4 that the user already exists; every other
        // code gets the generic error alert.
        switch (ret) {
            case RET_OK:
                // 更新缓存数据
                if (initDatas()) {
                    int lastCreateId = mMcbHmLockSlave.getLastCreateUserId();
                    // A negative id means no id is known, so the name is not saved but success is
                    // still reported.
                    if (lastCreateId >= 0) {
                        // Saves the entered name under the new user's dict id together with the
                        // device reset number; the result is only logged, so a failed save still
                        // leads to the success alert.
                        int updateRet = ShareData.sExtDataManager.setDictValue(mMcbHmLockSlave.getSn(),
                                ClibHmLockUser.getDictId(lastCreateId), mUserName,
                                UiUtils.Dev.getDevResetNum(mHandle));
                        Log.Activity.w("create user dict, user index : %d, name : %s, ret : %d.",
                                lastCreateId, mUserName, updateRet);
                    }

                    // 创建密码用户成功.
                    showAlert(ThemeManager.getString(R.string.hmck_create_user_succ));
                    // Closes the page after the success alert.
                    finish();
                } else {
                    // 设备已离线
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
                }
                break;

            case RET_REPEAT:
                // 重复.
                showAlert(ThemeManager.getString(R.string.hmck_create_user_repeat));
                break;

            case RET_EXIST:
                // 已存在.
                showAlert(ThemeManager.getString(R.string.hmck_create_user_exist));
                break;

            default:
                // 其他错误.
                showAlert(ThemeManager.getString(R.string.hmck_create_user_error));
                break;
        }
    }

    @Override
    public void onKitEventReceived(int eventid, int handle, int errId) {
        // Every received event is logged before dispatch.
        UiUtils.Dev.logKitEvent(this, eventid, handle, errId);

        switch (eventid) {
            // Event 1716 closes the wait dialog and opens the admin-password page for this handle,
            // passing 2 as its last argument.
            case 1716:
                // 取消操作的 Dialog.
                dismissHmWaitDialog();

                // 跳转到门锁请输入管理密码界面.
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
                break;

            // Basic events 1–4 from either registered handle trigger an online check.
            case 1:
            case 2:
            case 3:
            case 4:
                // 检查设备是否在线.
                checkDevOffline();
                break;

            // A result that arrives after the timeout is still handled, because dismissing when no
            // dialog exists does nothing.
            case 1719:
                // 取消操作的 Dialog.
                dismissHmWaitDialog();

                // 进入添加用户处理结果反馈.
                handleEventResult(errId);
                break;

            default:
                break;
        }
    }
}
