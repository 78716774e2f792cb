/*
 * Hosts a bolt slave device's pages as tabs: a control page, a history page and a device settings
 * page, in that order. showThisPage can ask for the history tab first by passing its class name
 * under "key.tab.idx.name". initDatas checks that the handle resolves to a McbBoltSlave and puts
 * the device's display name in the title bar. A back button is shown only while the first tab is
 * selected.
 */
package com.galmevo.bolt.ui;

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
import com.galmevo.bolt.R;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TabFragment, 包含控制页，历史记录页和设置页
 */
public class McbBoltTabFragment extends BaseTabFragment {
    /** 整个TabFragment最多有3个子页面：控制页，历史记录页和设置页 */
    private static final int MAX_TAB_SIZE = 3;

    /**
     * 显示该界面
     *
     * @param context The context.
     * @param hDev  device handle
     * @param openHistory true: open the history page first, false: open the control page.
     */
    public static void showThisPage(@NonNull Context context, int hDev, boolean openHistory) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", hDev);
        args.putBoolean("bf.k.st", true);
        // 根据参数判断是否打开历史界面
        if (openHistory) {
            // The base tab fragment selects the tab whose class name matches this value; without
            // it the first tab, the control page, is shown.
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        // Uses the single-top start so the activity can be reused if it is already on top, rather
        // than stacking a second copy.
        SimpleActivity.startFragmentSingleTop(context, McbBoltTabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Capacity matches the three tabs added below; the order of the adds sets the tab indices
        // used in onTabItemSelected.
        List<TabItemData> tabsList = new ArrayList<>(MAX_TAB_SIZE);
        // 控制页
        tabsList.add(new TabItemData(McbBoltControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        // 历史记录页
        tabsList.add(HistoryRecordModule.buildTabItem());
        // 设置页
        tabsList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabsList;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout layout) {
        // Index 0 is the control tab, the only tab that gets a back button; switching away clears
        // any left-side buttons.
        if (layout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A null handle lookup also fails the instanceof test, so either case stops
        // initialisation.
        if (baseDev == null || !(baseDev instanceof McbBoltSlave)) {
            return false;
        }
        // 显示设备名称
        String devName = UiUtils.Dev.getDevShowName(baseDev);
        // Falls back to the generic device name string when the device has no display name.
        devName = SysUtils.Text.isEmpty(devName) ? ThemeManager.getString(R.string.bolt_device_name) : devName;
        mCtrlBarHelper.setTitle(devName);
        return true;
    }
}
