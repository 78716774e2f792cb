/*
 * Hosts the alarm device's tabbed page: a control panel, a history record tab and a device
 * settings tab. showThisPage packs the device handle into a bundle and launches the fragment.
 * initDatas then checks that the handle resolves to a SosSlave and sets the title.
 * onTabItemSelected shows a back button only on the panel tab.
 */
package com.galmevo.sos.ui;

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
import com.galmevo.sos.R;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警器-->Tab切换页面
 */
public class SosTabFragment extends BaseTabFragment {

    /**
     * 显示此页面
     * @param context: 上下文
     * @param handle: handle of sos
     * @param isHis: 是否显示历史记录
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isHis) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", handle);
        data.putBoolean("bf.k.st", true);
        // When isHis is true, the history tab's class name is added under key.tab.idx.name;
        // otherwise that key is absent from the bundle.
        if (isHis) {
            data.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, SosTabFragment.class, data);
    }

    /**
     * 获取Tab数据
     * <li>如果有不显示的Item，重写此方法，并修改list创建中元素即可</li>
     * <li>如果有调整Item顺序的，可重写此方法</li>
     *
     * @return list of {@link TabItemData}
     */
    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // List order sets the tab index, so the control panel must stay first because
        // onTabItemSelected treats index 0 as the panel.
        List<TabItemData> list = new ArrayList<>();

        list.add(new TabItemData(SosControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                                 R.string.bsvw_tab_control_panel));
        list.add(HistoryRecordModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout curItem) {
        switch (curItem.getIndex()) {
        case 0: // PanelFragment
            mCtrlBarHelper.addBackButton();
            break;

        default: // Other
            mCtrlBarHelper.clearLeftAdded();
            break;
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing device, or one of another type, returns false and leaves the title unset.
        if (dev == null || !(dev instanceof SosSlave)) {
            return false;
        }

        String name = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the default alarm device name string.
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.sosr_dev_name);
        }
        mCtrlBarHelper.setTitle(name);
        return true;
    }
}
