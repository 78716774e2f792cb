/*
 * Single-field page used both to add a zk and to rename one, chosen by the action byte in its
 * arguments. showThisPage packs the serial, zk id, action and handle into a Bundle and starts the
 * page through SimpleActivity; initField reads them back. Renaming writes the name at once through
 * setDictValue and closes on result 0. Adding asks the native layer to create a device and then
 * waits: on event 1728 the typed name is stored under the id carried in pkgId, and on event 1729 a
 * failure toast is shown.
 */
package com.galmevo.mcbgw.cben.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

public class CbenZkEditNameFragment extends BaseSingleEditFragment implements KitEventHandler {

    /**
     * Maximum input length, passed to setMaxLength with the length counter shown.
     */
    public static final int GROUP_NAME_LEN_MAX = 30;

    private Bundle mExtras;
    private byte mAction;
    private byte mZkId;
    private long mSn;

    /**
     * The Bundle keys must match those initField reads. Action 0 means add and 1 means rename;
     * callers pass zk id 0 when adding.
     */
    public static void showThisPage(Context context, byte action, int handle, long sn, byte zkId) {
        Bundle data = new Bundle();
        data.putLong("cbgw.k.dev_sn", sn);
        data.putBoolean("bf.k.st", true);
        data.putByte("cbgw.k.zk_id", zkId);
        data.putByte("cbgw.k.edit_action", action);
        data.putInt("bf.k.handle", handle);
        data.putInt("bf.k.soft.input", 18);
        SimpleActivity.startFragment(context, CbenZkEditNameFragment.class, data);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The registered range 1700 to 1799 brackets events 1728 and 1729 handled below.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initField() {
        super.initField();
        mExtras = getArguments();
        mZkId = mExtras.getByte("cbgw.k.zk_id");
        mHandle = mExtras.getInt("bf.k.handle");
        mSn = mExtras.getLong("cbgw.k.dev_sn");
        // A missing action key falls back to 0, so the page opens in add mode.
        mAction = mExtras.getByte("cbgw.k.edit_action", (byte) 0);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        mClearableLinedEditText.setMaxLength(GROUP_NAME_LEN_MAX, true);
        setTitleVisibility(true);
        // The title depends on the mode: the add title for action 0 and the edit title otherwise.
        setTitle(getString(mAction == 0 ? R.string.cbgw_zk_add_title : R.string.cbgw_zk_edit_title));
        // Rename pre-fills the stored name when there is one; add pre-fills the default zk label.
        if (mAction == 1) {
            String name = CbenHelper.getZkName(mSn, mZkId);
            if (!TextUtils.isEmpty(name)) {
                mClearableLinedEditText.setInputText(name);
            }
        } else {
            mClearableLinedEditText.setInputText(getStringSafely(R.string.cbgw_dev_zk_name));
        }
    }

    @Override
    public void onClickOk(String input) {
        // Empty input only shows a toast, and nothing is sent.
        if ("".equals(input)) {
            AlertToast.showAlert(getString(R.string.cbgw_zk_edit_no_info));
        } else {
            if (!"".equals(input)) {
                if (mAction == 0) {
                    // A non-zero result shows a failure toast; on success the page stays open
                    // until event 1728 or 1729 arrives.
                    int result = S0CbenGwInfo.jniCreateCbenDev(mHandle);
                    if (result != 0) {
                        AlertToast.showAlert(getStringSafely(R.string.bsvw_comm_fail));
                    }
                } else if (mAction == 1) {
                    // The name is stored under the serial and zk id; the page closes only on
                    // result 0 and otherwise stays open with no message.
                    int result = ShareData.sExtDataManager.setDictValue(mSn, mZkId, input);
                    if (result == 0) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int errCode, int pkgId) {
        UiUtils.Dev.logKitEvent(this, eventID, errCode, pkgId);
        switch (eventID) {
            case 1728:
                // pkgId is used as the id of the new zk, and the name is read from the field when
                // the event arrives; the page closes when setZkName returns 0.
                if (CbenHelper.setZkName(mSn, pkgId, mClearableLinedEditText.getInputText())
                        == 0) {
                    finish();
                }
                break;
            case 1729:
                // A failed create keeps the page open so the user can try again.
                AlertToast.showAlert(getStringSafely(R.string.bsvw_comm_fail));
                break;
        }
    }
}
