/*
 * Hosts four tabs for one lock slave: control panel, user management, history and device settings,
 * in that order. initDatas titles the bar with the device's display name. showThisPage opens the
 * page single-top with the device handle. The first tab gets a back button, while the other tabs
 * clear the left bar items. onStop empties HlsLockHelper's shared history store, which the history
 * tab fills.
 */
package com.galmevo.hlslock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class HlsLockTabFragment extends BaseTabFragment {

    /**
     * Initial capacity of the tab list, matching the four tabs added.
     */
    private static final int MAX_TAB_SIZE = 4;

    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, HlsLockTabFragment.class, args);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItemDatas = new ArrayList<>(MAX_TAB_SIZE);
        // 设备主页
        TabItemData tabItemData = new TabItemData(HlsLockControlFragment.class,
                R.drawable.bsvw_comm_tab_device,
                R.string.bsvw_tab_device_status);
        tabItemDatas.add(tabItemData);
        //用户管理
        tabItemData = new TabItemData(HlsLockUserManageFragment.class,
                R.drawable.bsvw_comm_tab_user_manage,
                R.string.bsvw_tab_user_manage);
        tabItemDatas.add(tabItemData);
        // 历史记录
        tabItemDatas.add(HistoryRecordModule.buildTabItem(HlsLockHistoryFragment.class));
        // 设备设置页面
        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItemDatas;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records gathered by the history tab are dropped here, so the next visit starts from an
        // empty store.
        HlsLockHelper.clearHisRecdItems();
    }

    /**
     * tab 选中监听<br/>
     *
     * @param tabItemView tabItem 布局
     */
    @Override
    protected void onTabItemSelected(TabItemLayout tabItemView) {
        // Only index 0, the control tab, shows a back button.
        if (tabItemView.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A null or non-HlsLockSlave device fails, and the title is set only when the lookup
        // succeeds.
        if (!(baseDev instanceof HlsLockSlave)) {
            return false;
        }

        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        return true;
    }
}
