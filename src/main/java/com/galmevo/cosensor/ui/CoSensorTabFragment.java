/*
 * Hosts the CO sensor's tabbed page with three tabs: a control panel, history records and device
 * settings. showThisPage opens the page as single-top and passes the device handle in a Bundle.
 * initDatas returns false unless the handle resolves to a CoSensorSlave. Otherwise it titles the
 * bar with the device's display name, falling back to a default string when that name is empty.
 * The back button is shown only while the first tab is selected.
 */
package com.galmevo.cosensor.ui;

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
import com.galmevo.cosensor.R;
import com.galmevo.cosensor.dev.CoSensorSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CoSensorTabFragment extends BaseTabFragment {

    /**
     * When curtHistory is true, the bundle also stores the history tab's class name under the
     * tab-index key. When it is false, that key is not set at all.
     */
    public static void showThisPage(@NonNull Context context, int dev_handle, boolean curtHistory) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", dev_handle);
        bundle.putBoolean("bf.k.st", true);

        if (curtHistory) {
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }

        SimpleActivity.startFragmentSingleTop(context, CoSensorTabFragment.class, bundle);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> items = new ArrayList<>();
        items.add(new TabItemData(CoSensorControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        items.add(HistoryRecordModule.buildTabItem());
        items.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return items;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLayout) {
        // Index 0 is the control panel, because getTabItemData adds it first. Reordering that list
        // changes which tab gets the back button.
        if (itemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof CoSensorSlave)) {
            return false;
        }
        String name = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.cosr_dev_name);
        }
        mCtrlBarHelper.setTitle(name);

        return true;
    }
}
