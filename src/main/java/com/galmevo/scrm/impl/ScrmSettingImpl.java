/*
 * Supplies the remote's settings page: a device-control title, a rename entry that opens the
 * rename page, and the common device info rows. initData must succeed first, since it stores the
 * device as the remote object that the rename entry and the info rows read.
 */
package com.galmevo.scrm.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.ui.ScrmRenameFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

/**
 * 无线遥控器的设置功能实现页面
 *
 */
public class ScrmSettingImpl extends DefaultDevSettingImpl {
    /**
     * This is set only by initData when the base device is the remote type.
     */
    private ScrmSlave mSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // A missing or non-remote device returns false so the caller can stop; the instanceof
        // check by itself already rejects null.
        if (mBaseDev != null && mBaseDev instanceof ScrmSlave) {
            mSlave = (ScrmSlave) mBaseDev;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> items = new ArrayList<>();
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));
        SimpleNextData rename = buildRenameItem();
        if (rename != null) {
            items.add(rename);
        }
        items.addAll(buildCommDevInfoItems(mSlave));
        return items;
    }

    /**
     * 构建重命名事件
     *
     * @return 重命名事件数据
     */
    private SimpleNextData buildRenameItem() {
        // With no remote, the rename row is left out of the list entirely.
        if (mSlave == null) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.bsvw_comm_rename), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device is checked again at click time; without it the user sees the
                        // connecting toast instead of the rename page.
                        if (mSlave != null) {
                            ScrmRenameFragment.showThisPage(getContext(), mHandle);
                        } else {
                            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_connecting));
                        }
                    }
                });
    }
}
