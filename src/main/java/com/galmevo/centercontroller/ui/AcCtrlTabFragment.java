/*
 * Hosts a controller device in two tabs: a device tab showing AcCtrlControllerFragment and the
 * shared device-settings tab. The back button is shown only on the device tab, and the title comes
 * from the device's display name.
 */
package com.galmevo.centercontroller.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlTabFragment extends BaseTabFragment {
    private static final int TAB_SIZE = 2;

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(TAB_SIZE);
        list.add(new TabItemData(AcCtrlControllerFragment.class,
                R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device));
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLayout) {
        // Index 0 is the device tab, which is added first in getTabItemData; any other tab clears
        // the left bar buttons.
        if (itemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof AbsAcCtrlDev)) {
            return false;
        }
        String title = UiUtils.Dev.getDevShowName(baseDev);
        // Falls back to the generic controller name string when the device's display name is
        // empty.
        title = SysUtils.Text.isEmpty(title) ? ThemeManager.getString(R.string.ctrl_dev_name) : title;
        mCtrlBarHelper.setTitle(title);
        return true;
    }
}
