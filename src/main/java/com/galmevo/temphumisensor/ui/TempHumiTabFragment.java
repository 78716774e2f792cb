/*
 * Hosts the sensor's page as two tabs: a control panel showing TempHumiControlFragment and the
 * default device-setting tab. initDatas checks that the handle resolves to a TempHumiSlave and
 * sets the title. The back button is shown only while the first tab is selected.
 */
package com.galmevo.temphumisensor.ui;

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
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 温湿度传感器
 */
public class TempHumiTabFragment extends BaseTabFragment {

    /**
     * Initial capacity of the tab list, matching the two tabs added.
     */
    private static final int MAX_TAB_SIZE = 2;

    /**
     * 显示温湿度传感器主页
     * @param context   上下文
     * @param handle    待显示设备的句柄
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, TempHumiTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> datas = new ArrayList<>(MAX_TAB_SIZE);

        // 控制面板
        TabItemData controlPanelTab = new TabItemData(TempHumiControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel);
        datas.add(controlPanelTab);

        // 设备设置
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return datas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout selectedLayout) {
        // Index 0 is the control panel tab; on the settings tab the left side of the bar is
        // cleared instead.
        if (selectedLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        }else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(dev == null || !(dev instanceof TempHumiSlave)){
            return false;
        }

        String devName = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the generic device name string.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.tmhm_device_name);
        }
        mCtrlBarHelper.setTitle(devName);

        return true;
    }
}
