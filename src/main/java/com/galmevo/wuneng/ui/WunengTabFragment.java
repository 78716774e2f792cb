/*
 * Hosts the tab pages for a device found by handle. initDatas accepts only WunengDev instances,
 * sets the bar title with a fallback name string and records whether electric and history features
 * are supported. getTabItemData uses those flags and the device subtype to pick the control page
 * class and decide which optional tabs appear. onTabItemSelected rebuilds the bar buttons each
 * time a tab is chosen, and quit clears the shortcut device and restores the main page.
 */
package com.galmevo.wuneng.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.electric.ElectricModule;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengF1PdxDev;
import com.galmevo.wuneng.dev.WunengS10Dev;
import com.galmevo.wuneng.dev.WunengS8Dev;

import java.util.ArrayList;
import java.util.List;

public class WunengTabFragment extends BaseTabFragment implements QuitInterface {

    private WunengDev mWunengDev;
    /**
     * Capacity for the largest list getTabItemData builds: control, electric, timer, history and
     * settings.
     */
    private static final int TAB_SIZE = 5;
    private boolean mSupportElec = false;
    private boolean mSupportHisRecd = false;
    private PopMenuHelper mPopMenuHelper;

    public static void showThisPage(@NonNull Context context, int handle, boolean addHisTab) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);

        // The history tab's class name is passed under the tab index key only when requested.
        if (addHisTab) {
            args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }

        SimpleActivity.startFragmentSingleTop(context, WunengTabFragment.class, args);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(TAB_SIZE);
        // The generic control page is the default; S8 and F1Pdx devices get their own control
        // pages.
        Class controlCls = WunengNewControlFragment.class;
        if (mWunengDev instanceof WunengS8Dev) {
            controlCls = WunengS8ControlFragment.class;
        } else if (mWunengDev instanceof WunengF1PdxDev) {
            controlCls = WnF1PdxControlFragment.class;
        }

        // The control page is always added first, so it is the tab at index 0 that gets the back
        // button.
        list.add(new TabItemData(controlCls, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // S10 devices never get the electric tab, even when they report electric support.
        if (mSupportElec && !(mWunengDev instanceof WunengS10Dev)) {
            list.add(ElectricModule.buildTabItem());
        }
        // The timer and settings tabs are always present; electric and history depend on the flags
        // set in initDatas.
        list.add(TimerModule.buildTabItem());
        if (mSupportHisRecd) {
            list.add(HistoryRecordModule.buildTabItem());
        }
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected boolean initDatas() {

        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type makes the load fail and leaves the fields unchanged.
        if (!(dev instanceof WunengDev)) {
            return false;
        }

        mWunengDev = (WunengDev) dev;

        String title = UiUtils.Dev.getDevShowName(mWunengDev);
        // An empty display name falls back to the default device name string.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.wung_device_name);
        }
        mCtrlBarHelper.setTitle(title);

        mSupportElec = mWunengDev.isSupportElectric();
        mSupportHisRecd = mWunengDev.isSupportHisRecd();

        return true;
    }

    private void add24TempCurve() {
        // The menu is built once and reused, while the button that opens it is added again on each
        // call because onTabItemSelected clears the right side first.
        if (mPopMenuHelper == null) {
            mPopMenuHelper = PopMenuHelper.buildInstance(this);
            mPopMenuHelper.addMenuItem(R.drawable.cmac_menu_24_hour_curve, getStringSafely(R.string.cmac_curve_title), new PopMenuHelper.ItemClickListener() {
                @Override
                public void click(String item) {
                    CmacCurve24Fragment.showThisPage(WunengTabFragment.this, mHandle);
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
    protected void onTabItemSelected(TabItemLayout item) {
        // Only the first tab, the control panel, shows a back button; other tabs clear the left
        // side.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // Right-side buttons are cleared on every selection so buttons from the previous tab do
        // not pile up.
        mCtrlBarHelper.clearRightAdded();

        // Tabs are recognized by comparing their label with the string resource, so this depends
        // on the timer tab using that same text.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(WunengTabFragment.this);
                }
            });
        } else if (mWunengDev instanceof WunengS8Dev) {
            // The 24-hour curve menu is shown only on the control panel tab of an S8 device.
            if (ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(item.getText())) {
                add24TempCurve();
            }
        }
    }

    @Override
    public void quit() {
        QuitFragmentHelper.cleanShortcutDev();
        QuitFragmentHelper.restoreMainPage(getContext());
    }
}
