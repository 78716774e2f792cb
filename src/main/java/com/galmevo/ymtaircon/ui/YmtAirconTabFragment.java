/*
 * Opens a device page with three tabs: the YMT control fragment, the shared timer tab and the
 * shared device-settings tab, in that order. showThisPage is the entry point; it passes the device
 * handle and a flag in the fragment arguments and starts the page single-top.
 */
package com.galmevo.ymtaircon.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.ui.KxmAirconTabFragment;
import com.galmevo.timer.TimerModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备主页面, 包括控制, 定时和设置三个页面
 */
public class YmtAirconTabFragment extends KxmAirconTabFragment {
    // 最大标签页的数量
    private static final int MAX_TAB_SIZE = 3;

    /**
     * 跳转到此页面, 需要传递参数
     * @param context 外部Activity上下文
     * @param handle 设备handle
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        // The handle and flag keys are read by the parent page classes, so they must keep these
        // exact names.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        // Single-top start: an existing instance at the top is reused instead of stacking a second
        // page.
        SimpleActivity.startFragmentSingleTop(context, YmtAirconTabFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Adds nothing to the parent's setup.
        super.initField();
    }

    @NonNull
    @Override
    protected List<BaseTabFragment.TabItemData> getTabItemData() {
        // Tab order follows insertion order: control first, then timer, then settings.
        List<BaseTabFragment.TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        // 添加控制Fragment
        list.add(new BaseTabFragment.TabItemData(YmtAirconControlFragment.class, 
        		R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_dev_setting_device_control));

        // 添加定时Fragment
        list.add(TimerModule.buildTabItem());
        
        // 添加设备设置Fragment
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        
        return list;
    }

}
