/*
 * Builds the settings list for a building-lock device. initData returns true only when the device
 * is a McbBldLockSlave. provideItemData returns a device-info title, then an entry that opens the
 * device info page for the current handle, then a firmware upgrade check entry.
 */
package com.galmevo.bldlock.impl;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

public class McbBldLockDevSettingImpl extends DefaultDevSettingImpl
{
    private McbBldLockSlave mcbBldLockSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment)
    {
        // This runs before the type check, which reads mBaseDev only afterward.
        super.initData(fragment);

        if (mBaseDev instanceof McbBldLockSlave) {
            mcbBldLockSlave = (McbBldLockSlave) mBaseDev;
            // The value is non-null after the instanceof check, so this branch returns true.
            return mcbBldLockSlave != null;
        }

        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none)
    {

        // Rows keep this order: title, device info, upgrade check. A builder that returns null
        // just leaves its row out.
        final List<BaseHolderData> itemDataArray = new ArrayList<>();

        itemDataArray.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));

        // 设备信息
        SimpleNextData commDeviceInfoItem = buildCommDeviceInfoItem(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The info page receives the device handle under the key "bf.k.handle".
                bundle.putInt("bf.k.handle", mHandle);

                UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
            }
        });
        if (commDeviceInfoItem != null) {
            itemDataArray.add(commDeviceInfoItem);
        }

        // 固件升级
        SimpleNextData checkUpgradeItem = buildCommCheckUpgradeItem(mBaseDev);
        if (checkUpgradeItem != null) {
            itemDataArray.add(checkUpgradeItem);
        }
        return itemDataArray;

    }

}
