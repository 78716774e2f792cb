/*
 * Hosts the fan-lamp device in two tabs, its control page and the default device settings page,
 * and sets the title bar. initDatas accepts only a SwitchPanelSlave and takes the title from the
 * device's display name, falling back to a fixed name when that is empty. Tab changes are
 * recognised by comparing the tab text with the two theme strings: the control tab adds a back
 * button and the settings tab clears it.
 */
package com.galmevo.switchpanel.ui.yinsu;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SwpnYsFanLampTabFragment extends BaseTabFragment {
    
    private SwitchPanelSlave mPanelSlave;
    
    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // The order of the additions is the tab order: control first, settings second.
        ArrayList<TabItemData> tabItemDatas = new ArrayList<>();
        // 控制页面
        tabItemDatas.add(new TabItemData(SwpnYsFanLampControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // 设备设置
        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItemDatas;
    }
    
    @Override
    protected void onTabItemSelected(TabItemLayout tabView) {
        // Tabs are matched by their visible text, so these theme strings must equal the tab
        // labels; a tab that matches neither leaves the bar unchanged.
        if (ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(tabView.getText())) {
            // 添加返回按钮
            mCtrlBarHelper.addBackButton();
        } else if (ThemeManager.getString(R.string.bsvw_tab_device_setting).equals(tabView.getText())) {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
    
    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof SwitchPanelSlave)) {
            return false;
        }
        mPanelSlave = (SwitchPanelSlave) baseDev;
        
        // 设置设备名称
        String devName = UiUtils.Dev.getDevShowName(baseDev);
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.swpn_ys_fanlamp_dev_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }
}
