/*
 * Builds the settings list for a scene-panel device: a device-control title, a rename row and the
 * shared device-info items. initData must succeed first, because it captures the device as a
 * ScpnCpSlave. If the device is missing or of another class, mSlave is not assigned and the rename
 * row is left out.
 */
package com.galmevo.scpn.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.ui.cp.ScpnCpRenameFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpSettingImpl extends DefaultDevSettingImpl {
    private ScpnCpSlave mSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Returns false when the base device is missing or of another class, without assigning
        // mSlave.
        if (mBaseDev != null && mBaseDev instanceof ScpnCpSlave) {
            mSlave = (ScpnCpSlave) mBaseDev;
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> dataList = new ArrayList<>();

        // 设备控制
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        // 设备重命名
        SimpleNextData renameItem = buildRenameItem();
        if (renameItem != null) {
            dataList.add(renameItem);
        }

        // The shared info items are appended after the rename row, so they always come last in the
        // list.
        dataList.addAll(buildCommDevInfoItems(mSlave));

        return dataList;
    }

    /** 设备重命名 */
    private SimpleNextData buildRenameItem() {
        // Returns null so provideItemData skips the row.
        if (mSlave == null) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.bsvw_comm_rename),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again when clicked. A null device shows a connecting toast
                        // instead of opening the rename page.
                        if (mSlave != null) {
                            // The rename page is opened by handle, not by passing the slave
                            // itself.
                            ScpnCpRenameFragment.showThisPage(getContext(), mHandle);
                        } else {
                            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_connecting));
                        }
                    }
                });
    }
}
