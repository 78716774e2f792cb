/*
 * Hosts two tabs for a heat valve slave device: a control page and the default device-settings
 * tab. initDatas accepts only a McbHeatValveSlave handle and sets the title from its display name.
 * Each tab switch rebuilds the title-bar buttons, adding the back and mode buttons only on the
 * first tab. quit returns to the main page and clears the shortcut device.
 */
package com.galmevo.heatvalve.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 热力阀Tab页
 */
public class McbHeatValveTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Used only as the initial list capacity, matching the two tabs added.
     */
    private static final int MAX_TAB_SIZE = 2;

    private View.OnClickListener mModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mode button delegates to the control page's static mode-change handler.
            McbHeatValveControlFragment.clickChangeMode(getContext());
        }
    };

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        // 设备控制Tab
        list.add(new TabItemData(McbHeatValveControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_dev_setting_device_control));
        // 设备设置Tab
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Clearing first stops buttons from piling up across tab switches; the settings tab at
        // index 1 ends up with no added buttons.
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.clearLeftAdded();
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            mCtrlBarHelper.addRightButton(R.drawable.htvl_icon_mode, mModeClickListener);
        }
    }

    @Override
    protected void initField() {
        super.initField();
    }

    @Override
    protected boolean initDatas() {
        // An unknown handle or a device of another type makes page setup fail.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null) {
            return false;
        }
        if (!(baseDev instanceof McbHeatValveSlave)) {
            return false;
        }
        if(mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }

        return true;
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
