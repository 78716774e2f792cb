package com.galmevo.ifunsac.impl;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the iFuns access controller: Wi-Fi reboot, desktop shortcut and device info. Its
 * network settings have their own tabs.
 */
public class IFunsAcDevSettingImpl extends DefaultDevSettingImpl {

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> items = new ArrayList<>();
        SimpleNextData reboot = buildWiFiRemoteReboot();
        if (reboot != null) {
            items.add(reboot);
        }
        SimpleNextData shortcut = buildCommDesktopShortcut();
        if (shortcut != null) {
            items.add(shortcut);
        }
        items.addAll(buildCommDevInfoItems(mBaseDev));
        return items;
    }
}
