/*
 * Lets the user name an infrared key, either to rename an existing key or to name a new one and
 * start learning its code. Callers open it through showThisPage with the device handle, key id and
 * learn flag. initField reads those extras and registers for learn events. initDatas loads the
 * device's key list and finds the key with that id, and initView fills the name field from it.
 * Saving either sends a learn command and hands over to the wait page, or sends a save command and
 * waits for a kit event behind a progress dialog.
 */
package com.galmevo.irrt.ui.learn;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.custom.CustomProgressBarDialog;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.Log;

/**
 * 学码命名
 *
 */
public class McbIrrtLearnFragment extends BaseFragment implements KitEventHandler {
    /**
     * Bundle keys shared by showThisPage and initField. If only one side changes, initField falls
     * back to key id 0 and no learning.
     */
    public static final String RF_IRT_LEARN_KEY_ID = "key_id";
    public static final String RF_IRT_LEARN_KEY_ACTION = "key_action";

    /** 键ID */
    private int mKeyId;
    private ClibCmacIrKey[] mAllKeys;
    /**
     * Stays null for key id 0 or when no key in mAllKeys has that id. getInputDefName then builds
     * a numbered default name instead.
     */
    private ClibCmacIrKey mKey;
    /** 是否需要学码 */
    private boolean mNeedLearnCode;
    /** 名字未修改时的源名 */
    private String mSrcName;

    private Button mNextStepButton;
    private ClearableLinedEditText mEtFamilyName;
    private CustomProgressBarDialog customProgressBarDialog;

    public static void showThisPage(@NonNull Context context, int handle, int keyId, boolean needLearnCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        // Resize mode lets the window shrink when the soft keyboard opens.
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bundle.putInt(RF_IRT_LEARN_KEY_ID, keyId);
        bundle.putBoolean(RF_IRT_LEARN_KEY_ACTION, needLearnCode);
        SimpleActivity.startFragment(context, McbIrrtLearnFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mKeyId = mExtra.getInt(RF_IRT_LEARN_KEY_ID, 0);
        mNeedLearnCode = mExtra.getBoolean(RF_IRT_LEARN_KEY_ACTION, false);
        // 注册事件
        CmacEventHelper.registerLearnEvent(this, getHandle());
    }

    @Override
    protected boolean initDatas() {
        McbIrrtSlave irrtSlave = IrrtUtils.findIrrtSlave(mHandle);
        if(null != irrtSlave) {
            mAllKeys = irrtSlave.getIrKeys();
        }

        // Id 0 skips the lookup. The mKey == null check keeps a key already found if initDatas
        // runs again.
        if (mKeyId != 0 &&  mAllKeys != null && mKey == null) {
            // 从数组中查找 id = mKeyId 的 key
            for (ClibCmacIrKey key : mAllKeys) {
                if (key.getId() == mKeyId) {
                    mKey = key;
                    mSrcName = mKey.mKeyName;
                    break;
                }
            }
        }
        // Returns false only when no device matches the handle. A missing key list or an unmatched
        // key id still returns true.
        return irrtSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.irrt_fragment_learn);
    }

    @Override
    protected void initView() {
        if (mKeyId == 0) {
            setTitle(getStringSafely(R.string.irrt_key_learn));
        } else {
            setTitle(getStringSafely(R.string.irrt_key_rename));
        }
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.irrt_learn_edit_name);
        mNextStepButton = (Button) findViewById(R.id.irrt_learn_next_step);

        mEtFamilyName.setMaxLength(31);
        mEtFamilyName.setInputText(getInputDefName());
        // 添加本地权限检查
        mNextStepButton.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mNextStepButton.setOnClickListener(getBaseOnClickListener());

        // In learn mode, the main button starts learning and a top-bar OK button only saves the
        // name. Otherwise the single button saves.
        if (mNeedLearnCode) {
            mNextStepButton.setText(R.string.irrt_key_learn_info);
            addCtrlBarBtn();
        } else {
            mNextStepButton.setText(R.string.bsvw_comm_ok);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view == mNextStepButton) {
            onClickSave(mNeedLearnCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog shown by showProgressWaitDialog does not outlive the page.
        dismissProgressWaitDialog();
        // Only this page's handler: the shared learn hook may belong to the wait page by now.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public boolean onBackPressed() {
        CmacEventHelper.unRegisterLearnEvent(this);
        return super.onBackPressed();
    }

    private void addCtrlBarBtn() {
        getBarHelper().addRightButton(R.drawable.bsvw_ic_more_menu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave(false);
            }
        });
    }

    /**
     * 取键的默认名称
     */
    private String getInputDefName() {
        if (mKey != null && null != mKey.getKeyName()) {
            return mKey.getKeyName();
        }
        String name = getStringSafely(R.string.irrt_key_hint_name);
        // Appends the current key count as at least two digits. For example, 3 keys give the hint
        // plus "03", 12 keys give the hint plus "12", and a null key list gives the hint plus
        // "00".
        if (mAllKeys != null) {
            if (mAllKeys.length < 10) {
                name += "0" + mAllKeys.length;
            } else {
                name += mAllKeys.length;
            }
            return name;
        } else {
            name += "00";
        }
        return name;
    }

    /**
     * 确认保存键信息
     *
     * @param learn 是否请求学习
     */
    private void onClickSave(boolean learn) {
        String name = mEtFamilyName.getInputText();
        // Null or empty input shows a reminder and keeps the page open without sending any
        // command.
        if (TextUtils.isEmpty(name)) {
            showAlertCenter(getStringSafely(R.string.irrt_key_input_name_remind));
            return;
        }

        UiUtils.View.tryHideSoftInput(getContext(), mEtFamilyName.getInputEditView());
        if (learn) {
            // 发送学码命令
            int ret = KitRs.clibRsMap(CommAirconModule.jniCmacIrtLearn(getHandle(), mKeyId, name));
            // A zero mapped return means the learn command was accepted. The result is then
            // reported on the wait page.
            if (ret == 0) {
                showLearnWaitActivity();
            } else {
                // 出错直接回复失败
                onHappenedEvent(false);
            }
        } else {
            // An unchanged name skips the device call. A null mSrcName never equals the non-empty
            // input, so a new key always reaches the save call.
            if (name.equals(mSrcName)) {
                // 直接认为保存成功
                onHappenedEvent(true);
            } else {
                // 保存键名称
                int ret = KitRs.clibRsMap(CommAirconModule.jniCmacIrtSave(getHandle(), mKeyId, name));
                Log.Fragment.d("save learn key, ret=" + ret);
                // A zero return here only means the command was sent. The page stays open behind
                // the progress dialog until event 1901 or 1902 closes it through onHappenedEvent.
                if (ret == 0) {
                    // 接口成功返回
                    showProgressWaitDialog();
                } else {
                    // 出错直接回复失败
                    onHappenedEvent(false);
                }
            }
        }
    }

    private void showLearnWaitActivity() {
        McbIrrtLearnWaitFragment.showThisPage(getContext(), getHandle());
        // Drops this page's learn-event registration before it closes, leaving learn results to
        // the wait page.
        CmacEventHelper.unRegisterLearnEvent(this);
        finish();
    }

    private void showProgressWaitDialog() {
        if (null == customProgressBarDialog) {
            customProgressBarDialog = CustomProgressBarDialog.AlphaProgressDialog(getContext());
            // Touching outside cancels the dialog, but the page stays open and still receives
            // events.
            customProgressBarDialog.setCanceledOnTouchOutside(true);
        }
        customProgressBarDialog.show();
    }

    private void dismissProgressWaitDialog() {
        if (customProgressBarDialog != null && customProgressBarDialog.isShowing()) {
            customProgressBarDialog.dismiss();
        }
    }

    /**
     * 事件返回，失败时提示，然后关闭本页面
     *
     * @param success 是否成功
     */
    private void onHappenedEvent(boolean success) {
        // Shared end of the save and failure paths. It clears the dialog, alerts only on failure,
        // closes the page and drops the learn registration.
        dismissProgressWaitDialog();
        if (!success) {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
        finish();
        CmacEventHelper.unRegisterLearnEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int clientId, int data) {
        UiUtils.Dev.logKitEvent(this, eventId, clientId, data);
        // Only events 1901 (failure) and 1902 (success) are handled; any other event id is
        // ignored.
        switch (eventId) {
            case 1901:
                onHappenedEvent(false);
                break;

            case 1902:
                onHappenedEvent(true);
                break;

            default:
                break;
        }
    }
}
