/*
 * Runs only for a McbGw4GDev handle and inserts the 4G rate tab right after the device tab of the
 * inherited list.
 */
package com.galmevo.mcbgw.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGw4GDev;

import java.util.List;

/**
 * 4G 网关页: 设备页之后加 4G 网络页(开关、优先网络、流量、运营商和信号).
 */
public class McbGw4GTabFragment extends McbGwTabFragment {

    @Override
    protected boolean initDatas() {
        // The && short-circuits: when the handle is not a McbGw4GDev, false is returned and
        // super.initDatas is never called.
        return UiShareData.sApiFactory.getDev(mHandle) instanceof McbGw4GDev && super.initDatas();
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The add at index 1 requires this list to hold at least one tab.
        List<TabItemData> tabItemDatas = super.getTabItemData();
        // 设备页固定在 0
        tabItemDatas.add(1, new TabItemData(McbGw4GRateFragment.class, R.drawable.mbgw_ic_tab_4g,
                R.string.mbgw_tab_4g));
        return tabItemDatas;
    }
}
