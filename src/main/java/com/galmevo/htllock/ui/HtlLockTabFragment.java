/*
 * Shows a door-lock device as four tabs (control, user management, history and settings) on a
 * transparent, immersive tab bar. showThisPage puts the device handle into the launch bundle and
 * can ask for the history tab to open first. initDatas then looks up that handle and continues
 * only when it resolves to an HtlLockSlave, putting the device's display name in the title bar.
 */
package com.galmevo.htllock.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.htllock.R;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class HtlLockTabFragment extends BaseTabFragment {

    private static final int TAB_MAX_SIZE = 4;

    /***
     * 显示门锁的标签页
     * @param context 上下文
     * @param handle 设备的 handle
     * @param isHistory true: 显示历史表格页
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isHistory){
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", handle);
        data.putBoolean("bf.k.st", true);
        if(isHistory){
            // Passes the history tab's class name under the tab-selection key, so the page opens
            // on the history tab instead of the first one.
            data.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        // Single-top start, so relaunching while this page is on top is routed to the existing
        // instance rather than stacking a copy.
        SimpleActivity.startFragmentSingleTop(context, HtlLockTabFragment.class, data);
    }

    @Override
    protected void initField() {
        super.initField();
        mChildExtraData.putBoolean("bf.k.nest.trans", true);
        setImmerseTab(true);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
        setTabLineColor(Color.TRANSPARENT);
        setTabBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected boolean initDatas() {
        // Returning false when the handle is unknown or belongs to another device type reports
        // that the page has no data to show.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(dev != null && dev instanceof HtlLockSlave){
            mCtrlBarHelper.setTitle( UiUtils.Dev.getDevShowName(dev));
            return true;
        }
        return false;
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> items = new ArrayList<>(TAB_MAX_SIZE);
        items.add(new TabItemData(HtlLockControlFragment.class, R.drawable.bsvw_comm_tab_temp_pwd, R.string.bsvw_tab_smart_control));
        items.add(new TabItemData(HtlLockUserManageFragment.class, R.drawable.bsvw_comm_tab_user_manage, R.string.bsvw_tab_user_manage));
        // The history tab's icon and label come from HistoryRecordModule, not from the resources
        // used by the other three tabs.
        items.add(HistoryRecordModule.buildTabItem(HtlLockHistoryFragment.class));
        items.add(new TabItemData(HtlLockSettingFragment.class, R.drawable.bsvw_comm_tab_setting, R.string.hlck_notify_setting));
        return items;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Indexes follow the order of getTabItemData, so only the control tab (index 0) gets a
        // back button; reordering that list moves the back button to a different tab.
        int index = tabItem.getIndex();
        if(index == 0){
            mCtrlBarHelper.addBackButton();
        }else{
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
