/*
 * Hosts an environment monitor device in three tabs: the control panel, a history record tab and
 * the shared device settings tab. showThisPage opens it in a single-top activity for a device
 * handle, and initDatas accepts only a McbMul4Slave device.
 */
package com.galmevo.mul4.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mul4.R;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 环境监测仪 - 父Tab界面
 *
 */
public class McbMul4TabFragment extends BaseTabFragment {

    public static void showThisPage(@NonNull Context context, int handle, boolean showHistory) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        if (showHistory) {
            // The history tab is named by its class name from HistoryRecordModule, the same module
            // whose buildTabItem(false) adds that tab below.
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(
                context, McbMul4TabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> datas = new ArrayList<>();
        datas.add(new TabItemData(McbMul4CtrlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        datas.add(HistoryRecordModule.buildTabItem(false));
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return datas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout view) {
        // Only the first tab, the control panel, gets a back button in the control bar; selecting
        // any other tab clears the left side of the bar.
        if (view.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // The title is set from the device's display name before the type check, so it is set even
        // when initDatas returns false.
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        return dev instanceof McbMul4Slave;
    }
}
