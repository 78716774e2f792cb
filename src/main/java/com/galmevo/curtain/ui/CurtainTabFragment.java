/*
 * Sets up the curtain device's tab page with control panel, timer and settings tabs. Each time a
 * tab is selected it adjusts the top bar buttons. On quit it returns to the main page and clears
 * the shortcut device. initDatas refuses any device that is not a curtain.
 */
package com.galmevo.curtain.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘tab页: 控制面板, 定时器, 设置.
 */
public class CurtainTabFragment extends BaseTabFragment implements QuitInterface {

    /**
     * Only sizes the list's initial capacity; getTabItemData adds exactly three tabs.
     */
    private static final int MAX_TAB_SIZE = 3;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        list.add(new TabItemData(CurtainControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_dev_setting_control_panel));
        list.add(TimerModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // 只有控制面板有返回按钮
        if (item.getIndex() == 0) {
            // Index 0 is the control panel, the first entry added in getTabItemData, so reordering
            // that list moves the back button.
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // Right buttons are cleared on every selection, so the add button does not stay on tabs
        // other than the timer tab.
        mCtrlBarHelper.clearRightAdded();
        // 定时器页加"添加"按钮
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(CurtainTabFragment.this);
                }
            });
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof CurtainDev)) {
            // A missing or non-curtain device gives false, and the title is then left unset.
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
