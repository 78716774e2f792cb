/*
 * Hosts the lock device's pages as three tabs: control panel, history and the default
 * device-settings tab. showThisPage packs the handle and flags into a bundle and starts the
 * fragment single-top. When asked for history, it also adds the history tab's class name.
 * initDatas rejects a handle that does not resolve to a YtLockSlave and titles the page with the
 * device name or a fallback. The back button appears only on the first tab.
 */
package com.galmevo.ytlock.ui;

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
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;

import java.util.ArrayList;
import java.util.List;

public class YtLockTabFragment extends BaseTabFragment {

    public static void showThisPage(@NonNull Context context, int handle, boolean isHistory) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (isHistory) {
            // Only with isHistory set is the history tab class name from HistoryRecordModule
            // stored under key.tab.idx.name; otherwise that key is absent.
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, YtLockTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order here fixes the tab indices (0 control, 1 history, 2 settings), and
        // onTabItemSelected relies on index 0 being the control panel.
        List<TabItemData> list = new ArrayList<>();
        list.add(new TabItemData(YtLockControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        list.add(new TabItemData(YtLockHistoryFragment.class,
                R.drawable.bsvw_comm_tab_history_record, R.string.bsvw_tab_history_record));
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Index 0 gets a back button; selecting any other tab clears whatever was added on the
        // left of the control bar.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        // 通过句柄获取设备对象
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof YtLockSlave)) {
            return false;
        }

        // 左上角显示设备名称
        String title = UiUtils.Dev.getDevShowName(baseDev);
        // An empty device name falls back to the string ylck_dev_name so the title is never blank.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.ylck_dev_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }
}
