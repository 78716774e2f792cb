/*
 * Hosts the three-sensor device page as a tabbed fragment with a control panel, history and device
 * settings. showThisPage packs the device handle into a Bundle and opens this fragment, optionally
 * on the history tab. getTabItemData fixes the tab order, and onTabItemSelected relies on that
 * order. initDatas rejects devices of any other type and sets the title bar text.
 */
package com.galmevo.multisensor3.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class MulSensor3Tab extends BaseTabFragment {

    /**
     * 三合一传感器Tab显示页面
     *
     * @param context the context
     * @param devHandle the device handle
     * @param isJumpToHistory true-跳转到历史记录Tab, false-跳转到默认Tab（控制面板）
     */
    public static void showThisPage(@NonNull Context context,
                                    int devHandle,
                                    boolean isJumpToHistory) {
        Bundle bundle = new Bundle();
        // Only the handle and the "bf.k.st" flag are always set, and the flag is always true.
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putBoolean("bf.k.st", true);
        // Without this key the default tab, the control panel, is shown; with it the history tab
        // is picked by its class name.
        if (isJumpToHistory) {
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(true));
        }
        SimpleActivity.startFragmentSingleTop(context, MulSensor3Tab.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The capacity TAB_SIZE matches the three items added below.
        List<TabItemData> itemDatas = new ArrayList<>(TAB_SIZE);

        // The control panel must stay first, because onTabItemSelected gives index 0 the back
        // button.
        itemDatas.add(new TabItemData(Mul3SnesorControlFragment.class,
                R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        itemDatas.add(HistoryRecordModule.buildTabItem(true));
        itemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return itemDatas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLy) {
        // The back button is shown only on the first tab, and every other tab clears the left side
        // of the control bar.
        if(itemLy.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        }else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // A null device also fails this instanceof test, so the method returns false before the
        // title is touched.
        if (!(dev instanceof Mcb3In1SensorSlave)) {
            return false;
        }

        String name = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the localized default device name.
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.mul3_device_name);
        }
        mCtrlBarHelper.setTitle(name);
        return true;
    }

    private static final int TAB_SIZE = 3;
}
