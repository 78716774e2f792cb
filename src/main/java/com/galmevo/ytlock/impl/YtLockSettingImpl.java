/*
 * Builds the settings list for the lock device: a device-control title, an item that opens the
 * password-setting screen, and the common device info rows. initData stores the device as mSlave.
 * While mSlave is null, the password item is left out.
 */
package com.galmevo.ytlock.impl;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;
import com.galmevo.ytlock.ui.YtLockSetPasswordFragment;

import java.util.ArrayList;
import java.util.List;

public class YtLockSettingImpl extends DefaultDevSettingImpl {
    /**
     * Null until initData finds that mBaseDev is a YtLockSlave.
     */
    private YtLockSlave mSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Returns false for any other device type, leaving mSlave unchanged.
        if (mBaseDev != null && mBaseDev instanceof YtLockSlave) {
            mSlave = (YtLockSlave) mBaseDev;
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // 创建数组承载所有的数据
        List<BaseHolderData> lists = new ArrayList<>();

        // 标题
        lists.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));

        // 设置开锁密码
        SimpleNextData setPassword = buildSetPasswordItem();
        if(setPassword != null) {
            lists.add(setPassword);
        }

        // 添加设备基本信息
        lists.addAll(buildCommDevInfoItems(mSlave));
        return lists;
    }

    /**
     * Returns null when no lock device is bound, and provideItemData then skips the item.
     */
    private SimpleNextData buildSetPasswordItem() {
        if (mSlave == null) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.ylck_set_lock_password),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slave is checked again at click time. The handle is passed to
                        // YtLockSetPasswordFragment under the bf.k.handle key. Without a device,
                        // only a connecting toast is shown.
                        if(mSlave != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("bf.k.handle", mHandle);
                            SimpleActivity.startFragment(getContext(), YtLockSetPasswordFragment.class, bundle);
                        } else {
                            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_connecting));
                        }
                    }
                });
    }
}
