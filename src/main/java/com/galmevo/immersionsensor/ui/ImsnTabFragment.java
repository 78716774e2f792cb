/*
 * Builds the tabbed host page for one device. showThisPage packs the device handle into a Bundle,
 * optionally names the history tab's class so it opens first, and starts this fragment single-top.
 * The tab list holds control, history and device settings in that order, and onTabItemSelected
 * relies on the control panel being index 0 to decide whether the bar gets a back button.
 * initDatas rejects handles that don't resolve to an McbImsnSlave and sets the bar title, falling
 * back to a default name when the display name is empty.
 */
package com.galmevo.immersionsensor.ui;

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
import com.galmevo.immersionsensor.R;
import com.galmevo.immersionsensor.dev.McbImsnSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 水浸传感器tab页面
 */
public class ImsnTabFragment extends BaseTabFragment {

    public static void showThisPage(@NonNull Context context, int handle, boolean isRecordJump) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (isRecordJump) {
            // 跳转到历史记录页面标签的tab页面
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, ImsnTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Order matters: onTabItemSelected treats index 0 as the control panel, so the control tab
        // must stay first.
        List<TabItemData> list = new ArrayList<>();
        list.add(new TabItemData(ImsnControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        list.add(HistoryRecordModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Only the control tab shows a back button; selecting any other tab clears whatever was
        // added on the left of the bar.
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        String title;
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A null handle result or any other device type makes setup fail by returning false.
        if (dev == null || !(dev instanceof McbImsnSlave)) {
            return false;
        }
        title = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the default device name string.
        title = SysUtils.Text.isEmpty(title) ? ThemeManager.getString(R.string.imsn_dev_name) : title;
        mCtrlBarHelper.setTitle(title);
        return true;
    }

}
