/*
 * Collects a name and, depending on the action passed in the extras, creates a remote, renames a
 * key or a device, or hands the name to the learning page. showThisPage packs the handle, action,
 * category, device id, key id and current name, and getExtras reads them back with defaults when
 * initField runs. After a native call returns 0, the page shows a 10-second wait dialog until
 * event 1734 arrives; that event closes the dialog and the match-code activity, and finishes this
 * page.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * <p>
 * 修改遥控器名称/新增遥控器页面
 */
public class BldIrtRemoterNameFragment extends BaseFragment
        implements KitEventHandler {

    /** 最大名字长度 */
    public static final int NAME_LEN_MAX = 24;

    /**
     * 新增情况下，原界面未找到遥控器型号，跳转到学习界面
     */
    public static final byte ACTION_ADD = 0;
    /**
     * 修改按键名称
     */
    public static final byte ACTION_EDIT = 1;
    /**
     * 自定义创建设备名称，原界面找到遥控器型号，直接进行新建操作
     */
    public static final byte ACTION_ADD_CUSTOM_DEV = 2;

    /**
     * 修改名字，和ACTION_EDIT的区别在于这里修改设备名称，该key_id可有可无
     */
    public static final byte ACTION_RENAME = 3;

    /**
     * Taken from the extras; used both to register for events and in every native call.
     */
    private int mHandle;
    /**
     * 当前页面操作类型
     */
    private byte mAction;
    private Button mBtnOk;
    // keyid, 自定义按键时会有用到
    private String strEditName, mKeyName;
    /**
     * Carried as a short but narrowed to a byte for jniModifyKeyName; for example, 300 becomes 44.
     */
    private short mKeyId;
    /**
     * A category of -1 means a custom remote; when the extra is absent, the category defaults to
     * 2.
     */
    private byte mCategory, mDevId;
    private ClearableLinedEditText mEditName;

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens only for event 1734 for this handle, and only while the page is visible.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1734);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initField() {
        getExtras();
        setTitle(ThemeManager.getString(R.string.bldirt_remoter_name_title));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The keys written here must match those read in getExtras; keyName pre-fills the edit box.
     */
    public static void showThisPage(Context context, int handle, byte action, byte category, byte devId, short keyId, @NonNull String keyName) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("action", action);
        bundle.putByte("type", category);
        bundle.putShort("key_id", keyId);
        bundle.putByte("dev_id", devId);
        bundle.putString("key_name", keyName);
        SimpleActivity.startFragment(context, BldIrtRemoterNameFragment.class, bundle);
    }

    private void getExtras() {
        mHandle = getArguments().getInt("bf.k.handle", 0);
        // Missing extras default to ACTION_ADD, category 2, device id 0, key id 0 and an empty
        // name.
        mAction = getArguments().getByte("action", ACTION_ADD);
        mCategory = getArguments().getByte("type", (byte) 2);
        mDevId = getArguments().getByte("dev_id", (byte) 0);
        mKeyId = getArguments().getShort("key_id", (short) 0);
        mKeyName = getArguments().getString("key_name", "");
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_name_edit);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        mEditName = (ClearableLinedEditText) findViewById(R.id.clear_edit_name);
        // Input is capped at NAME_LEN_MAX, 24 characters.
        mEditName.setMaxLength(NAME_LEN_MAX);
        mBtnOk = (Button) findViewById(R.id.btn_edit_ok);

        if (mKeyName != null)
            mEditName.setInputText(String.valueOf(mKeyName));

        setOnClickListener(mBtnOk);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.btn_edit_ok) {
            onClickOK();
        }
    }

    private void onClickOK() {
        // Stays 0 when no native call runs, which leads to the wait-dialog branch.
        int result = 0;
        strEditName = mEditName.getInputText();
        // Only an exactly empty string is rejected, with a toast; the page stays open so the user
        // can retry.
        if ("".equals(strEditName)) {
            AlertToast.showAlert(getString(R.string.bldirt_remoter_name_alert));
            return;
        }
        if (!"".equals(strEditName)) {
            if (mAction == ACTION_ADD) {
                // 注意该情况下只有两种情况，仅针对自定义界面生效
                // 1) 新通道学习，需要跳转到对应的学习界面
                // 2) 原界面学习，未找到该型号设备，则默认创建新设备
                if(mCategory == -1) {
                    // No jni call is made here, so no wait dialog is shown over the learning page.
                    BldIrtLearnWaitFragment.showThisPage(getContext(), mHandle, mDevId, mKeyId, strEditName);
                    return;
                } else {
                    // 找到设备，直接创建设备
                    result = McbBldIrtInfo.jniCreateIrtDev(mHandle, mCategory, strEditName);
                }

            } else if (mAction == ACTION_EDIT) {
                // 注意该情况下，仅支持自定义界面修改按键名称，无法修改设备名称
                if (mCategory == -1) {
                    // Key names are changed only for custom remotes; for other categories nothing
                    // is called.
                    result = McbBldIrtInfo.jniModifyKeyName(mHandle, mDevId, (byte) mKeyId, strEditName);
                    finish();
                }

            } else if (mAction == ACTION_ADD_CUSTOM_DEV) {
                // 这里先不考虑jni层检验创建是否重复, 直接创建
                result = McbBldIrtInfo.jniCreateIrtDev(mHandle, mCategory, strEditName);

            } else if(mAction == ACTION_RENAME) {
                // 修改设备名称
                result = McbBldIrtInfo.jniModifyDevName(mHandle, mDevId, strEditName);
                finish();

            }

            // A non-zero native result shows a failure toast; 0 shows the wait dialog for up to
            // 10000 ms, which event 1734 can close earlier.
            if (result != 0) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            } else {
                showWaitDialog(getStringSafely(R.string.bsvw_please_wait), 10000);
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventid, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventid, handle, err);
        switch (eventid) {
            case 1734: {
                dismissWaitDialog();
                // The match-code activity is closed as well, so finishing returns past it rather
                // than to it.
                ActivityManager.getInstance().finishSingleFragmentActivity(BldIrtMatchCodeFragment.class);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
