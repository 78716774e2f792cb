/*
 * Builds a tabbed page for one McbWunengSlave device. The static showThisPage packs the device
 * handle, a true flag and an electricity-tab switch into a Bundle and starts the fragment through
 * SimpleActivity. initField reads the switch back, and getTabItemData uses it to assemble the tabs
 * in a fixed order: control panel, optional electricity statistics, timer, then settings.
 * initDatas looks the device up by mHandle and names the control bar after it. onTabItemSelected
 * swaps the control-bar buttons as tabs change.
 */
package com.galmevo.mcbwuneng.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbWnTabFragment extends BaseTabFragment implements QuitInterface {
    private static final String KEY_SHOW_ELEC = "k.show.elec";

    private static final int MAX_TAB_SIZE = 4; // 最大标签页

    private boolean mShowElec = true;

    public static void showThisPage(Context context, int handle, boolean showElec) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        args.putBoolean(KEY_SHOW_ELEC, showElec);
        SimpleActivity.startFragment(context, McbWnTabFragment.class, args);
    }

    @Override
    protected void initField() {
        super.initField();
        // A missing key defaults to true, so the electricity tab shows unless a caller passes
        // false.
        mShowElec = mExtra.getBoolean(KEY_SHOW_ELEC, true);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Capacity matches the largest possible list of four tabs; with the electricity tab off
        // the list holds three.
        List<TabItemData> data = new ArrayList<>(MAX_TAB_SIZE);

        TabItemData paneItem = new TabItemData(McbWnNewControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel);
        data.add(paneItem);

        if (mShowElec) {
            TabItemData elecItem = new TabItemData(McbWnElecStatFragment.class, R.drawable.bsvw_comm_tab_elec, R.string.bsvw_tab_elec_manager);
            data.add(elecItem);
        }

        TabItemData timerItem = TimerModule.buildTabItem();
        data.add(timerItem);

        TabItemData settingItem = DefaultDevSettingImpl.buildDevSetTabItem();
        data.add(settingItem);

        return data;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Index 0 is always the control panel, because getTabItemData adds it first, so only that
        // tab gets a back button.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // The timer tab is matched by its displayed text rather than by index, because its index
        // is 2 with the electricity tab and 1 without it.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommTimerListFragment.openAddTimerDialog(McbWnTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle resolves to no device or to a device of another type.
        if (baseDev == null || !(baseDev instanceof McbWunengSlave))
            return false;

        String showName = UiUtils.Dev.getDevShowName(baseDev);
        // An empty display name falls back to the generic device-name string, so the title is
        // never left blank.
        if (SysUtils.Text.isEmpty(showName)) {
            showName = ThemeManager.getString(R.string.mbpg_device_name);
        }
        mCtrlBarHelper.setTitle(showName);

        return true;
    }

    @Override
    public void quit() {

    }
}
