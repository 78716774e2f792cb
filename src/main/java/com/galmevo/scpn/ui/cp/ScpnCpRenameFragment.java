/*
 * List page for renaming every key of a scene panel slave at once. showThisPage passes the device
 * handle in the bundle, initDatas resolves the slave, and refreshPageUi rebuilds one rename row
 * per key with its icon and current name. The complete button in the title bar writes only the
 * rows whose text changed. Tapping a row's icon opens the key icon picker for that key.
 */
package com.galmevo.scpn.ui.cp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p class="note">场景面板多键重命名界面</p>
 */
public class ScpnCpRenameFragment extends BaseListFragment {

    private ScpnCpSlave mSlave;
    /**
     * Reused across refreshes. It is cleared and refilled each time, and onClickComplete reads it.
     */
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();
    /**
     * Built lazily by buildIconClickListener, and one instance is shared by all rows.
     */
    private IItemClickListener<SimpleKeyRenameData> mIconClickListener = null;

    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        // Opens this page in a SimpleActivity with the device handle in the bundle.
        SimpleActivity.startFragment(context, ScpnCpRenameFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Keeps the soft keyboard hidden on entry and resizes the window when it appears, so the
        // rename rows stay reachable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected boolean initDatas() {
        final ScpnCpSlave dev = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mSlave = dev;
            return true;
        }
        // When the lookup fails, a slave kept from an earlier call still lets the page initialize.
        return mSlave != null ? true : false;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        setItemDecoration(new SimpleItemDecoration(getContext()));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is cleared before the null check, so a missing slave leaves an empty list.
        mHolderDataList.clear();
        if (mSlave == null) {
            return;
        }

        int keyCount = mSlave.getKeyCount();
        // Keys are numbered from 1, so with 3 keys the rows get ids 1, 2 and 3. A missing or
        // invalid key shows an empty name with the not-named hint.
        for (byte i = 1; i <= keyCount; i++) {
            CLibScpnKey key = mSlave.getKey(i);
            SimpleKeyRenameData holderData =
                    new SimpleKeyRenameData(i, mSlave.getKeyIconResId(i), key != null && key.mIsValid ? key.mName : "");
            holderData.mHintText = getStringSafely(R.string.scpn_cp_ctrl_not_name);
            holderData.mCenterClickListener = buildIconClickListener();
            mHolderDataList.add(holderData);
        }
        updateListDatas(mHolderDataList);
    }

    private void onClickComplete() {
        if (mSlave == null) {
            return;
        }

        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        for (SimpleKeyRenameData holderData : mHolderDataList) {
            // Rows whose output text matches their input text are skipped, so unchanged keys are
            // never written to the device.
            if (SysUtils.Text.compareTo(holderData.mInputText, holderData.mOutputText) != 0) {
                mSlave.setKeyName(holderData.mId, holderData.mOutputText);
            }
        }
        finish();
    }

    private void onClickIcon(SimpleKeyRenameData holderData) {
        // The icon picker receives the same device handle and the row's key id.
        ScpnCpSelectKeyIconFragment.showThisPage(getContext(), mHandle, holderData.mId);
    }

    private IItemClickListener<SimpleKeyRenameData> buildIconClickListener() {
        if (mIconClickListener == null) {
            mIconClickListener = new IItemClickListener<SimpleKeyRenameData>() {
                @Override
                public void onItemClick(View view, SimpleKeyRenameData itemData) {
                    onClickIcon(itemData);
                }
            };
        }
        return mIconClickListener;
    }
}
