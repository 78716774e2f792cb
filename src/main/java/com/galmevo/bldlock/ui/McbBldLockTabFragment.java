/*
 * Hosts a lock device's tabbed screen with four tabs in this order: control panel, user
 * management, history and device settings. showThisPage starts it single-top with the device
 * handle and, when openHis is true, puts the history tab's class name under key.tab.idx.name.
 * initDatas sets the bar title to the device name and accepts only McbBldLockSlave devices.
 * onTabItemSelected shows a back button only on the first tab.
 */
package com.galmevo.bldlock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙锁的TAB页面，用于切换显示控制面板、用户管理、历史记录、设置等Fragment
 *
 */
public class McbBldLockTabFragment extends BaseTabFragment {


    /**
     * 显示蓝牙锁的TAB页面
     *
     * @param context 上下文
     * @param dhdl    设备句柄
     * @param openHis 是否需要打开历史记录页面
     */
    public static void showThisPage(@NonNull Context context, int dhdl, boolean openHis) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", dhdl);
        bundle.putBoolean("bf.k.st", true);
        if(openHis) {
            bundle.putString("key.tab.idx.name",
                    HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, McbBldLockTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> itemDatas = new ArrayList<>();
        itemDatas.add(new TabItemData(McbBldLockControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        itemDatas.add(new TabItemData(McbBldLockUserManageFragment.class,
                R.drawable.bsvw_comm_tab_user_manage, R.string.bldl_tab_user_manage));
        // The history and settings tabs come ready-made from shared modules.
        itemDatas.add(HistoryRecordModule.buildTabItem());
        itemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return itemDatas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Index 0 is the control panel, added first in getTabItemData, so reordering that list
        // changes which tab shows the back button.
        if(item.getIndex() == 0) {// 控制面板，显示返回键
            mCtrlBarHelper.addBackButton();
        } else {// 其他标签，不显示返回键
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // The title is set from the device name before the type check runs.
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        // instanceof is false for null, so a missing device also returns false.
        return dev != null && dev instanceof McbBldLockSlave;
    }
}
