/*
 * Hosts a normal Wuneng switch in three tabs: the control page, a timer tab from TimerModule and a
 * device settings tab. Selecting a tab adjusts the control bar's back and right buttons. initDatas
 * accepts only McbNormalWnSlave devices and titles the page with their display name. Quitting
 * returns to the main page and clears the shortcut device.
 */
package com.galmevo.mcbwuneng.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通五能开关Tab管理Fragment
 *
 */
public class McbWnNormalTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Initial capacity of the tab list, matching the three tabs added.
     */
    private static final int MAX_TAB_SIZE = 3;

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        // Insertion order sets the tab indexes; onTabItemSelected treats index 0 as this control
        // panel tab.
        list.add(new TabItemData(McbWnNewControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        list.add(TimerModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabLayout) {
        // 显示返回键
        if(tabLayout.getIndex() == 0) { // 控制台
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // 动态添加右边按钮
        if(ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabLayout.getText())) {
            // The timer tab is recognised by comparing its text with the timer string, and it gets
            // an add button that opens the add-timer dialog; every other tab has its right buttons
            // cleared.
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(McbWnNormalTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        int handle = mHandle;
        BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
        if(baseDev == null || baseDev instanceof McbNormalWnSlave == false) {
            return false;
        }

        String showName = UiUtils.Dev.getDevShowName(baseDev);
        // Falls back to the generic device name when the device has no display name.
        if(SysUtils.Text.isEmpty(showName)) {
            showName = ThemeManager.getString(R.string.mbpg_device_name);
        }
        mCtrlBarHelper.setTitle(showName);
        return true;
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
