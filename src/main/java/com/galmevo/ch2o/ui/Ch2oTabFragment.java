/*
 * Hosts the formaldehyde device's tabs: control panel, history, an optional chart, and device
 * settings. showThisPage starts it with the device handle and can preselect the history tab.
 * initDatas reads the device status and sets the title bar, and getTabItemData uses that status to
 * decide whether the chart tab appears.
 */
package com.galmevo.ch2o.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class Ch2oTabFragment extends BaseTabFragment {

    /**
     * Initial capacity for the tab list, matching the largest number of tabs built.
     */
    private final static int DEF_TAB_SIZE = 4;       // 默认的标签页数量

    private ClibCh2oStat mCh2oStat;

    /**
     * When jumpToHistory is true, the history tab's class name is stored under the tab key, so
     * that tab opens in place of the first one. Started single-top.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean jumpToHistory) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", handle);
        data.putBoolean("bf.k.st", true);
        if (jumpToHistory) {
            data.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, Ch2oTabFragment.class, data);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The tabs are always in this order: control panel first, then history, the chart only if
        // the status supports curves, and settings last. That gives three or four tabs.
        List<TabItemData> data = new ArrayList<>(DEF_TAB_SIZE);
        // 控制面板
        data.add(new TabItemData(Ch2oControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // 历史记录
        data.add(HistoryRecordModule.buildTabItem());
        if (mCh2oStat.isSupportCurve()) {
            // 曲线标签
            data.add(new TabItemData(Ch2oChartFragment.class, R.drawable.ch2o_tab_chart, R.string.ch2o_tab_chart));
        }
        // 设备设置
        data.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return data;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLayout) {
        // Only index 0, the control panel, gets the back button. Any other tab clears the left bar
        // area.
        if (itemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbCh2oSlave)) {
            return false;
        }
        mCh2oStat = ((McbCh2oSlave) dev).getCh2oStat();

        // When the device has no display name, the default device name string is used. The method
        // returns true only when the device is a McbCh2oSlave with a status.
        String productName = UiUtils.Dev.getDevShowName(dev);
        if (SysUtils.Text.isEmpty(productName)) {
            productName = ThemeManager.getString(R.string.ch2o_dev_name);
        }
        mCtrlBarHelper.setTitle(productName);
        return mCh2oStat != null;
    }
}
