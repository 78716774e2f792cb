/*
 * Rename page that lists one editable row per line name of a switch panel slave. showThisPage
 * starts it inside SimpleActivity with the device handle in the bundle, and initDatas resolves the
 * device from mHandle. refreshPageUi rebuilds the rows from getRoadNames. The Complete button
 * writes back only the names that changed and closes the page.
 */
package com.galmevo.switchpanel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelRenameFragment extends BaseListFragment {
    private SwitchPanelSlave mSwitchSlave;
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();

    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        // These bundle keys and values are not read in this class.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.soft.input", 18);
        SimpleActivity.startFragment(context, SwitchPanelRenameFragment.class, bundle);
    }

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            // Cast without a type check: a device of another type throws ClassCastException here.
            mSwitchSlave = (SwitchPanelSlave) dev;
        }
        return mSwitchSlave != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        setItemDecoration(new SimpleItemDecoration(getContext()));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Cleared before each rebuild so refreshes never duplicate rows.
        mHolderDataList.clear();
        if (mSwitchSlave == null) {
            return;
        }

        List<String> names = mSwitchSlave.getRoadNames();
        SimpleKeyRenameData data;
        for (byte i = 0; i < names.size(); i++) {
            // Row id is the zero-based index and the label is one-based; for example names.get(0)
            // becomes id 0 with label "1".
            data = new SimpleKeyRenameData(i, String.valueOf(i + 1), names.get(i));
            data.mHintText = getStringSafely(R.string.swpn_line_name_hint);
            data.mMaxInputLength = 24;
            mHolderDataList.add(data);
        }
        updateListDatas(mHolderDataList);
    }

    private void onClickComplete() {
        // Without admin permission it returns silently, so nothing is saved and the page stays
        // open.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        if (mSwitchSlave == null) {
            return;
        }
        for (SimpleKeyRenameData data : mHolderDataList) {
            // Compares the original text with the edited text; only rows that differ call setName,
            // using the row's zero-based id as the line index.
            if (SysUtils.Text.compareTo(data.mInputText, data.mOutputText) != 0) {
                mSwitchSlave.setName(data.mId, data.mOutputText);
            }
        }
        finish();
    }
}
