/*
 * Opens a tabbed device page for the device at mHandle, with control, history and device-setting
 * tabs. showThisPage puts the handle and flags into a bundle and starts this fragment single-top,
 * and can name the history tab. initDatas accepts only an AcoustoopticAlarmSlave and sets the bar
 * title from its display name. The back button is shown only while the first tab is selected.
 */
package com.galmevo.acoustoopticalarm.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticTabFragment extends BaseTabFragment {
    /**
     * 显示声光警报组件
     * @param showHis 是否显示历史记录
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showHis) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (showHis) {
            // Only when showHis is true does the bundle carry the history tab's class name.
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, AcoustoopticTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItemDatas = new ArrayList<>();
        // Order matters here: index 0 must be the control tab, because onTabItemSelected checks
        // that index for the back button.
        tabItemDatas.add(new TabItemData(AcoustoopticControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        tabItemDatas.add(HistoryRecordModule.buildTabItem());
        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItemDatas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Only the control tab gets a back button. Any other tab clears the items added on the
        // left of the bar.
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type, or no device, returns false. An empty display name falls back to
        // the atal_dev_name string.
        if (baseDev != null && baseDev instanceof AcoustoopticAlarmSlave) {
            String devShowName = UiUtils.Dev.getDevShowName(baseDev);
            devShowName = SysUtils.Text.isEmpty(devShowName) ?
                    ThemeManager.getString(R.string.atal_dev_name) : devShowName;
            mCtrlBarHelper.setTitle(devShowName);
            return true;
        }
        return false;
    }
}
