/*
 * Hosts the air-conditioner page as three tabs: the control panel, a timer list and device
 * settings, and adjusts the control bar whenever a tab is selected. Tab index 0 gets a back
 * button, the timer tab gets an add button that opens the add-timer dialog, and the control-panel
 * tab gets a popup menu leading to the 24-hour curve page. initDatas accepts only an LkAirconDev
 * and sets the title, while quit restores the main page and clears the shortcut device.
 */
package com.galmevo.lkaircon.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调tabFragment
 *
 */
public class LkAirconTabFragment extends BaseTabFragment implements QuitInterface {

    /**
     * Initial capacity of the tab list; getTabItemData adds exactly this many items.
     */
    private static final int MAX_TAB_SIZE = 3;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        // The order fixes tab indices: the control panel is index 0, the one onTabItemSelected
        // gives a back button.
        list.add(new TabItemData(LkAirconControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_dev_setting_control_panel));
        list.add(TimerModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // Right-side buttons are cleared on every selection, so buttons from the previous tab do
        // not remain.
        mCtrlBarHelper.clearRightAdded();

        // Tabs are identified by comparing their displayed text with these localized strings, so
        // the tab labels must come from the same resources.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(LkAirconTabFragment.this);
                }
            });
        } else if (ThemeManager.getString(R.string.bsvw_dev_setting_control_panel).equals(item.getText())) {
            add24TempCurve();
        }
    }

    /**
     * Built lazily on the first control-panel selection and reused afterwards, while the pop-menu
     * button itself is added anew on each selection.
     */
    private PopMenuHelper mPopMenuHelper;

    private void add24TempCurve() {
        if (mPopMenuHelper == null) {
            mPopMenuHelper = PopMenuHelper.buildInstance(this).addMenuItem(R.drawable.cmac_menu_24_hour_curve,
                    getStringSafely(R.string.cmac_curve_title), new PopMenuHelper.ItemClickListener() {
                        @Override
                        public void click(String text) {
                            CmacCurve24Fragment.showThisPage(LkAirconTabFragment.this, mHandle);
                        }
                    });
        }

        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenuHelper.show(v);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Any device that is missing or not an LkAirconDev fails initialization.
        if (dev == null || !(dev instanceof LkAirconDev)) {
            return false;
        }

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        return true;
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }

}
