package com.galmevo.mcbwuneng.impl;

import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a Macbee socket: the appliance plugged in (its icon and name in the list), the
 * desktop shortcut and the device info.
 */
public class McbWunengDevSettingImpl extends DefaultDevSettingImpl {

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> datas = new ArrayList<>();
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 设备类型
        datas.add(buildNextItem(ThemeManager.getString(R.string.bsvw_equip_type), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmpgChoseEquipFragment.showThisPage(mBaseFragment, mHandle);
            }
        }));
        // 添加桌面快捷
        SimpleNextData shortcut = buildCommDesktopShortcut();
        if (shortcut != null) {
            datas.add(shortcut);
        }
        // 设备信息
        datas.addAll(buildCommDevInfoItems(mBaseDev));
        return datas;
    }
}
