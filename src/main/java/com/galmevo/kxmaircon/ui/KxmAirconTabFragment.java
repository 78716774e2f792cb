/*
 * Hosts the air conditioner's three tabs: the control page above, the timer list and device
 * settings. It checks that the handle is this device type and sets the title. When a tab is
 * selected, it adjusts the control bar buttons: a back button on the first tab and an add-timer
 * button on the timer tab.
 */
package com.galmevo.kxmaircon.ui;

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
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述：空调设备的Tab容器页，包括了控制、定时、设置
 */
public class KxmAirconTabFragment extends BaseTabFragment implements QuitInterface {

	private static final int MAX_TAB_SIZE = 3;

	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		List<TabItemData> result = new ArrayList<TabItemData>(MAX_TAB_SIZE);
		// Tab order matters: index 0 is the control page, which onTabItemSelected gives the back
		// button.
		result.add(new TabItemData(KxmAirconControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_dev_setting_device_control));
		result.add(TimerModule.buildTabItem());
		result.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return result;
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (dev == null || !(dev instanceof KxmAirconDev)) {
			return false;
		}

		if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
		}

		return true;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout tabItem) {
		int index = tabItem.getIndex();
		if (index == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}

		// The timer tab is found by comparing its text with the themed timer string rather than by
		// index; it gets a button that opens the add-timer dialog.
		if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItem.getText())) {
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommTimerListFragment.openAddTimerDialog(KxmAirconTabFragment.this);
				}
			});
		} else {
			mCtrlBarHelper.clearRightAdded();
		}
	}

	@Override
	public void quit() {
		// Leaving restores the main page and then clears the shortcut device.
		QuitFragmentHelper.restoreMainPage(getContext());
		QuitFragmentHelper.cleanShortcutDev();
	}
}
