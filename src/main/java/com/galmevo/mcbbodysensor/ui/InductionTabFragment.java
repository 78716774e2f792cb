/*
 * Tab host for a body sensor. showThisPage starts it single-top with the sensor's handle and can
 * preselect the history tab by class name. The tabs are control, history and settings in that
 * order, and only index 0 shows a back button. initDatas accepts only a BodySensorSlave and titles
 * the bar with its shown name or a default.
 */
package com.galmevo.mcbbodysensor.ui;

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
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InductionTabFragment extends BaseTabFragment {

    /**
     * 跳转到人体传感器的显示页面
     *
     * @param context   上下文
     * @param handle    人体传感器的句柄
     * @param toHistory 是否跳转至历史Tab
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean toHistory) {
        Bundle bundle = new Bundle();
        // The keys are literal strings, so they must stay in step with whatever reads the bundle.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);

        // 是否跳转至历史Tab
        if (toHistory) {
            // The history tab is named by the class name that getHisTabClsName returns for false.
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, InductionTabFragment.class, bundle);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // 构造tab项
        List<TabItemData> items = new ArrayList<>();
        // 控制Tab项
        items.add(new TabItemData(InductionControlFragment.class,
                R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        // 历史Tab项
        items.add(HistoryRecordModule.buildTabItem());
        // 设置Tab项
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // 控制页，添加返回按钮
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            // 其他界面，取消返回按钮
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        // 获取设备
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev != null && baseDev instanceof BodySensorSlave) {
            // 获取设备名
            String name = UiUtils.Dev.getDevShowName(baseDev);
            // An empty shown name falls back to the generic body-sensor name from resources.
            name = SysUtils.Text.isEmpty(name) ? ThemeManager.getString(R.string.bdsr_dev_name) : name;
            // 设置标题
            mCtrlBarHelper.setTitle(name);
            return true;
        }
        return false;
    }
}
