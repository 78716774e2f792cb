/*
 * Tab host for a switch panel slave. The control tab always comes first, a timer tab is added only
 * when the device supports timers and is not a Ys slave, and the device settings tab comes last.
 * initDatas resolves the device and titles the bar with its display name or a default. Selecting a
 * tab swaps the top-bar buttons, and quit restores the main page and clears the shortcut device.
 */
package com.galmevo.switchpanel.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelTabFragment extends BaseTabFragment implements QuitInterface {
    private SwitchPanelSlave mPanelSlave;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItems = new ArrayList<>();

        tabItems.add(new TabItemData(SwitchPanelControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));

        // If mPanelSlave is still null when the tabs are built, the timer tab is left out, giving
        // 2 tabs instead of 3.
        if (mPanelSlave != null && mPanelSlave.isSupportTimer() && !mPanelSlave.isYsSlave()) {
            tabItems.add(TimerModule.buildTabItem());
        }

        tabItems.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItems;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabLayout) {
        if (tabLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            addRenameButton();
        } else if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabLayout.getText())) {
            mCtrlBarHelper.clearLeftAdded();
            addTimerButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rename button only appears here if mPanelSlave is already set, since isSupportRename
        // returns false otherwise.
        addRenameButton();
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing device or one of another type returns false and leaves mPanelSlave and the
        // title unchanged.
        if (baseDev == null || !(baseDev instanceof SwitchPanelSlave)) {
            return false;
        }

        mPanelSlave = (SwitchPanelSlave) baseDev;
        // 动态设置Title显示
        String devName = UiUtils.Dev.getDevShowName(baseDev);
        String title = SysUtils.Text.isEmpty(devName)
                ? ThemeManager.getString(R.string.swpn_dev_name)
                : devName;
        mCtrlBarHelper.setTitle(title);
        return true;
    }

    // 添加右上角-重命名按钮
    private void addRenameButton() {
        // Clearing first keeps repeated calls from stacking buttons.
        mCtrlBarHelper.clearRightAdded();
        if (isSupportRename()) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchPanelRenameFragment.showThisPage(getContext(), mHandle);
                }
            });
        }
    }

    // 添加右上角-添加按钮
    private void addTimerButton() {
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommTimerListFragment.openAddTimerDialog(SwitchPanelTabFragment.this);
            }
        });
    }

    private boolean isSupportRename() {
        if (mPanelSlave != null && mPanelSlave.isSupportRename()) {
            // 必须是多路开关 或者是 Ys从设备 才能进行重命名
            return !mPanelSlave.isSingleLine() || mPanelSlave.isYsSlave();
        }
        return false;
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
