/*
 * Edits one existing lock user, either its display name or its password, chosen by the page type
 * and user id passed as extras. A new name is checked against the other valid users and then
 * written directly to the dictionary keyed by the device serial number. Its outcome is known at
 * once, so the page closes on success. A new password is sent to the lock as a modify request, and
 * a zero return shows a non-cancelable wait dialog with a 15-second timeout. The lock's answer
 * arrives as event 1718, whose errId handleModifyPwdEvent turns into an alert. Events are
 * registered on resume and removed on pause, and every show or dismiss of the dialog clears the
 * shared Handler's callbacks.
 */
package com.galmevo.hmlock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 修改密码用户界面.
 */
public class HmLockModifyUserFragment extends BaseFragment implements KitEventHandler {

    // 页面类型：修改名称
    public static final int TYPE_PAGE_MODIFY_NAME = 1;
    // 页面类型：修改密码
    public static final int TYPE_PAGE_MODIFY_PWD = 2;

    // KEY：页面类型
    private static final String KEY_PAGE_TYPE = "hmlock.k.page_type";
    // KEY：用户ID
    private static final String KEY_USER_ID = "hmlock.k.user_id";

    // 页面类型
    private int mPageType = TYPE_PAGE_MODIFY_NAME;

    // 修改密码错误码：修改成功
    private static final int ERR_MODIFY_OK = 0;
    // 修改密码错误码：密码重复
    private static final int ERR_PWD_REPEAT = 5;
    // 修改密码错误码：不存在
    private static final int ERR_NOT_EXIST = 4;

    // 等待提示框.
    private MsgDialogFragment mMsgDialogFragment;
    // 延迟（毫秒）用于超时等待提示框.
    private static final int DELAY_LOADING_DIALOG_MS = 15 * 1000;
    /**
     * Serves only the wait-dialog timeout, so clearing all its callbacks cancels just that timer.
     */
    private Handler mHandler = new Handler();

    private ClearableLinedEditText mCleEdit;
    private Button mBtnOK;

    /**
     * Set by initDatas when the handle resolves to a McbHmLockSlave; later code uses it without
     * null checks.
     */
    private McbHmLockSlave mMcbHmLockSlave;
    /**
     * The edited user's id; it is narrowed to a byte for the password request and mapped to a dict
     * id for the name write.
     */
    private int mUserId = 0;

    /**
     * Opens this page with the device handle, the page type and the user id as extras.
     */
    public static void showThisPage(BaseFragment fragment, int handle, int userId, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt(KEY_PAGE_TYPE, type);
        bundle.putInt(KEY_USER_ID, userId);
        SimpleActivity.startFragment(fragment.getContext(), HmLockModifyUserFragment.class, bundle);
    }

    /**
     * 初始化字段，如：获取传入参数与初始化私有变量操作.
     */
    @Override
    protected void initField() {
        // A missing key reads as 0, which matches neither page type, so no limit or title is set
        // and a click ends in the failure toast.
        mPageType = mExtra.getInt(KEY_PAGE_TYPE);
        mUserId = mExtra.getInt(KEY_USER_ID);
    }

    /**
     * 初始化数据信息，如：获取设备、数据相关信息操作.
     */
    @Override
    protected boolean initDatas() {
        // Looks the device up by handle; a failed lookup leaves the field unchanged.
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
        this.setContentView(R.layout.hmck_fragment_modify_user);
    }

    @Override
    protected void initView() {
        mBtnOK = (Button) findViewById(R.id.btn_hm_modify_user);
        mCleEdit = (ClearableLinedEditText) findViewById(R.id.cle_hm_modify_user);

        // Starts disabled; only the text listener can enable it.
        mBtnOK.setEnabled(false);

        // 显示长度限制文本.
        mCleEdit.setShowLenLimit(true);
        mCleEdit.setShowCrossDel(true);

        // 获取输入框，并设置字体大小，及相关属性.
        EditText editText = mCleEdit.getInputEditView();
        editText.setTextSize(18);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (mPageType == TYPE_PAGE_MODIFY_NAME) {
            // 名称修改.
            mCleEdit.setMaxLength(21,
                    ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH));
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_modify_name));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (mPageType == TYPE_PAGE_MODIFY_PWD) {
            // 设置文本最大接收长度.
            mCleEdit.setMaxLength(10, false);
            // 密码修改.
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_modify_pwd));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.requestFocus();

        // 注册输入框文本监听.
        mCleEdit.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String lastText, String changedText) {
                // Empty text always disables the button; otherwise names enable it at once and
                // passwords need at least 6 characters. Example: password "12345" disabled,
                // "123456" enabled; name "a" enabled.
                if (TextUtils.isEmpty(changedText)) {
                    // 按键无效.
                    mBtnOK.setEnabled(false);
                } else {
                    // 密码修改检查长度.
                    if (mPageType != TYPE_PAGE_MODIFY_PWD
                            || changedText.length() >= 6) {
                        mBtnOK.setEnabled(true);
                    } else {
                        mBtnOK.setEnabled(false);
                    }
                }
            }
        });

        setOnClickListener(mBtnOK);
    }

    @Override
    public void onCompatResume() {
        // Subscribes to lock events 1700–1799 on this device and to basic events 0–99 on it and
        // its master device.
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
        // Removes every subscription and closes any wait dialog, which also cancels its timeout.
        super.onCompatPause();

        // 取消设备事件监听.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        // 取消等待框.
        dismissHmWaitDialog();
    }

    /**
     * 检查用户名是否重复.
     *
     * @return true, name repeat; otherwise false.
     */
    private boolean checkUserNameRepeat(String userName) {
        // The user being edited is skipped, so keeping the current name does not count as a
        // duplicate.
        ClibHmLockUser[] userArray = mMcbHmLockSlave.getLockUsers();
        if (!SysUtils.Arrays.isEmpty(userArray)) {
            long sn = mMcbHmLockSlave.getSn();
            for (ClibHmLockUser user : userArray) {
                // Only valid users other than the edited one are compared, by exact equality with
                // their own name or their stored dictionary name.
                if (user.isValid() && user.getUserId() != mUserId) {
                    // 有效用户.
                    if (userName.equals(user.getName())
                            || userName.equals(ShareData.sExtDataManager.getDictValue(sn, user.getDictId()))) {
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
            // 非管理员以上权限用户不能进行修改操作.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // 尝试隐藏软键盘.
            UiUtils.View.tryHideSoftInput(getContext(), mCleEdit.getInputEditView());

            // Starts at -1 so that a page type matching neither branch ends in the failure toast.
            int result = -1;
            String text = mCleEdit.getInputText();
            if (mPageType == TYPE_PAGE_MODIFY_PWD) {
                // 修改密码,调用修改接口，等待返回反馈.
                result = mMcbHmLockSlave.ctrlModUserPwd((byte) mUserId, text);
            } else if (mPageType == TYPE_PAGE_MODIFY_NAME) {
                // 检查用户名是否重复.
                if (checkUserNameRepeat(text)) {
                    // 提示用户名重复
                    showAlert(ThemeManager.getString(R.string.hmck_create_user_name_repeat));
                    return;
                }

                // 修改名称.
                result = ShareData.sExtDataManager.setDictValue(mMcbHmLockSlave.getSn(),
                        ClibHmLockUser.getDictId(mUserId),
                        mCleEdit.getInputText(),
                        UiUtils.Dev.getDevResetNum(mHandle));
            }

            // 处理结果.
            if (result != 0) {
                // 失败弹Toast 提示用户
                AlertToast.showAlert(getContext(),
                        ThemeManager.getString(R.string.bsvw_comm_fail));
            } else {
                // 修改名称成功
                if (mPageType == TYPE_PAGE_MODIFY_NAME) {
                    // 提示用户.
                    AlertToast.showAlert(getContext(),
                            ThemeManager.getString(R.string.hmck_modify_user_succ));
                    // A name change is complete at this point, so the page closes right away.
                    finish();
                } else if (mPageType == TYPE_PAGE_MODIFY_PWD) {
                    // 显示连接等待 Dialog.
                    showHmWaitDialog();
                }
            }
        }
    }

    /**
     * 隐藏门锁等待 Dialog.
     */
    private boolean dismissHmWaitDialog() {
        // WaitDialog 存在,进行消除操作.
        if (null != mMsgDialogFragment) {
            mMsgDialogFragment.dismiss();
            // Removes the pending timeout together with the dialog.
            mHandler.removeCallbacksAndMessages(null);
            mMsgDialogFragment = null;
            return true;
        }

        return false;
    }

    /**
     * 显示门锁等待 Dialog.
     */
    private void showHmWaitDialog() {
        // Closing any earlier dialog first keeps just one dialog and one timer alive.
        dismissHmWaitDialog();

        // 创建等待提示框.
        mMsgDialogFragment = DialogFactory
                .buildLoadingDialog(ThemeManager.getString(R.string.hmck_modify_pwd_title), null);
        mMsgDialogFragment.setTouchCancelEnable(false);
        mMsgDialogFragment.setCancelable(false);
        mMsgDialogFragment.setViewHzMode(false);
        mMsgDialogFragment.show(this);

        // 安装超时处理任务.
        mHandler.removeCallbacksAndMessages(null);
        // If no event 1718 arrives within 15 000 ms, the dialog closes and the password-failure
        // alert appears.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissHmWaitDialog();
                showAlert(ThemeManager.getString(R.string.hmck_modify_pwd_fail));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * 处理修改密码结果
     */
    private void handleModifyPwdEvent(int result) {
        // Code 4 means the user does not exist, 5 a repeated password, any other nonzero value a
        // generic failure; only 0 closes the page.
        if (result != ERR_MODIFY_OK) {
            switch (result) {
                case ERR_NOT_EXIST:
                    // 不存在,提示用户.
                    showAlert(ThemeManager.getString(R.string.hmck_err_user_not_exist));
                    break;

                case ERR_PWD_REPEAT:
                    //密码重复，提示用户.
                    showAlert(ThemeManager.getString(R.string.hmck_err_user_pwd_repeat));
                    break;

                default:
                    //修改失败，提示用户.
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    break;
            }
        } else {
            //修改成功，提示用户，并关闭当前界面.
            showAlert(ThemeManager.getString(R.string.hmck_modify_user_succ));
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While waiting, Back closes just the dialog and consumes the press.
        if (dismissHmWaitDialog()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onKitEventReceived(int eventid, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventid, handle, errId);

        switch (eventid) {
            // Event 1716 opens the admin-password page for this handle, passing 2 as its last
            // argument.
            case 1716:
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

            // This event carries the password change result in errId.
            case 1718:
                // 取消操作的 Dialog.
                dismissHmWaitDialog();

                // 处理修改密码反馈.
                handleModifyPwdEvent(errId);
                break;

            default:
                break;
        }
    }
}
