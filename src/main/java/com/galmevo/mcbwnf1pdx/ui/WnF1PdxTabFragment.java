/*
 * Builds the five-tab page for one device and keeps the control bar in step with the selected tab.
 * getTabItemData fixes the tab order, and onTabItemSelected depends on that order because it
 * treats index 0 as the control panel. It finds the timer tab by its label text, not by its index.
 * initDatas refuses any handle whose device is not a McbWnF1PdxSlave, and otherwise sets the bar
 * title.
 */
package com.galmevo.mcbwnf1pdx.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElectricModule;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class WnF1PdxTabFragment extends BaseTabFragment {

	private static final int MAX_TAB_SIZE = 5;
	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		// The capacity matches the five tabs added below. The order of the add calls sets each
		// tab's index.
		List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
		// 控制面板
		list.add(new TabItemData(WnF1PdxControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
		// 用电统计
		list.add(ElectricModule.buildTabItem(WnF1PdxElecMonthFragment.class));
		// 定时
		list.add(TimerModule.buildTabItem());
		// 历史记录
		list.add(HistoryRecordModule.buildTabItem());
		// 设置
		list.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return list;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout item) {
		// Only the first tab, the control panel, gets a back button. Every other tab clears
		// whatever was added on the left.
		if (item.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}

		// The timer tab is matched by comparing its shown text with the themed timer string. If
		// either text changes, the add button stops appearing.
		if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the shared add-timer dialog, with this fragment as its host.
                    CommTimerListFragment.openAddTimerDialog(WnF1PdxTabFragment.this);
                }
            });
		} else {
			mCtrlBarHelper.clearRightAdded();
		}
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Returning false reports that initialization failed. The instanceof test alone already
		// rejects null.
		if (dev == null || !(dev instanceof McbWnF1PdxSlave)) {
			return false;
		}
		String devName = UiUtils.Dev.getDevShowName(dev);
		// An empty display name falls back to the default slave name string.
		devName = SysUtils.Text.isEmpty(devName) ? ThemeManager.getString(R.string.wnf1_slave_name) : devName;
		mCtrlBarHelper.setTitle(devName);
		return true;
	}
}
