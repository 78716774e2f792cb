/*
 * Hosts the infrared-magnet screens as three tabs, in the order control, history and settings,
 * opened through showThisPage with the device handle in the arguments. initDatas accepts only an
 * InfrMagnetSlave and titles the bar with its display name, or with a fixed fallback. Selecting a
 * tab adds a back button only on the first tab and clears it on the others.
 */
package com.galmevo.ifmt.ui;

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
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 入侵器Tab页面，封装入侵器主设备 操作页面 和 历史页面;
 */
public class InfrMagnetTabFragment extends BaseTabFragment {

    /**
     * 展示入侵器tab页
     *
     * @param ctx       来源页面
     * @param handle      设备句柄
     * @param showHisTab  是否默认选中历史Tab
     */
    public static void showThisPage(@NonNull Context ctx, int handle, boolean showHisTab) {
        Bundle args = new Bundle();
        // The arguments carry the handle and "bf.k.st" set to true. The tab-name key is added only
        // when the history tab should open first.
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        if (showHisTab) {
            // The history tab is preselected by the class name returned from HistoryRecordModule.
            String name = HistoryRecordModule.getHisTabClsName(true);
            args.putString("key.tab.idx.name", name);
        }
        SimpleActivity.startFragmentSingleTop(ctx, InfrMagnetTabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Order matters: onTabItemSelected treats index 0 as the control page, so moving that
        // entry would move the back button with it.
        List<TabItemData> items = new ArrayList<>();
        // 控制页
        items.add(new TabItemData(InfrMagnetControlFragment.class,
                                  R.drawable.bsvw_comm_tab_panel,
                                  R.string.bsvw_tab_control_panel));
        // 历史页
        items.add(HistoryRecordModule.buildTabItem());
        // 设置页
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // 控制页 添加返回按钮
        if (tabItemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A handle for any other device type makes initDatas fail before the title is set.
        if (dev == null || !(dev instanceof InfrMagnetSlave)) {
            return false;
        }

        String title = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the generic device-type string.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.ifmt_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }
}
