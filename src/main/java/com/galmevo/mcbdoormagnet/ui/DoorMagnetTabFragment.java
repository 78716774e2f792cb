/*
 * Tab container page for one door-magnet device, opened through showThisPage with the device
 * handle. The base class builds three tabs from getTabItemData and resolves the handle through
 * initDatas, which also sets the title bar. It calls onTabItemSelected on each tab switch to show
 * or hide the back button.
 */
package com.galmevo.mcbdoormagnet.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description : 门磁设备的 Tab 页面。<p>
 *
 */
public class DoorMagnetTabFragment extends BaseTabFragment {

    /**
     * Matches the three tabs added in getTabItemData and is used only as the list's initial
     * capacity.
     */
    private static final int MAX_SIZE_TAB = 3;

    /**
     * 显示控制面板的设备tab页
     * @param context 上下文环境
     * @param handle 设备句柄
     * @param isHisBack 是否默认选中历史记录页
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isHisBack) {
        Bundle bundle = new Bundle();
        // Handle under which the base class stores the device; initDatas looks it up through
        // mHandle.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (isHisBack) {
            // When isHisBack is true, the history tab's class name goes under the tab-selection
            // key, so the page opens on history instead of the first tab.
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        // Single-top start, so the page is reused if it is already on top rather than stacked
        // again.
        SimpleActivity.startFragmentSingleTop(context, DoorMagnetTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The add order fixes the tab indexes: control panel 0, history 1, settings 2.
        List<TabItemData> list = new ArrayList<TabItemData>(MAX_SIZE_TAB);
        list.add(new TabItemData(DoorMagnetControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        list.add(HistoryRecordModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // 仅第一个 Tab 显示返回按钮
        if (tabItem.getIndex() == 0) {
            // Index 0 is the control panel, the first item added in getTabItemData.
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Fails when the handle no longer resolves or belongs to another device kind; the title is
        // then left unset.
        if (dev == null || !(dev instanceof DoorMagnetSlave)) {
            return false;
        }

        // 显示设备名称，为空时使用默认名称
        String title = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(title)) {
            // Falls back to the module's default device name when the display name is null or
            // empty.
            title = ThemeManager.getString(R.string.drmg_device_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }
}
