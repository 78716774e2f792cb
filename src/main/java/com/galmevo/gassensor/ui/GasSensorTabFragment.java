/*
 * Shows one gas sensor device as a tabbed page with a control panel, history records and device
 * settings. showThisPage packs the device handle and flags into a Bundle and starts this fragment
 * through SimpleActivity as single-top. initDatas later resolves mHandle to a device, rejects
 * anything that is not a GasSensorSlave, and sets the bar title. onTabItemSelected changes the
 * left side of the control bar as the user switches tabs.
 */
package com.galmevo.gassensor.ui;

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
import com.galmevo.gassensor.R;
import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 燃气报警器页面
 */
public class GasSensorTabFragment extends BaseTabFragment {

	public static void showThisPage(@NonNull Context context, int handle, boolean checkHistory) {
		Bundle b = new Bundle();
		b.putInt("bf.k.handle", handle);
		b.putBoolean("bf.k.st", true);
		// When checkHistory is false the tab key is left out of the Bundle entirely.
		if (checkHistory) {
			b.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
		}
		SimpleActivity.startFragmentSingleTop(context, GasSensorTabFragment.class, b);
	}

	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		// The control panel tab must stay first, because onTabItemSelected checks for index 0.
		List<TabItemData> datas = new ArrayList<>();
		datas.add(new TabItemData(GasSensorControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
		datas.add(HistoryRecordModule.buildTabItem());
		datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return datas;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout tabItemLayout) {
		int index = tabItemLayout.getIndex();
		// Only the first tab shows a back button; selecting any other tab removes whatever was
		// added on the left of the bar.
		if (index == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Returns false both when the handle resolves to no device and when it resolves to a
		// device of another kind.
		if (dev == null || !(dev instanceof GasSensorSlave)) {
			return false;
		}

		String title = UiUtils.Dev.getDevShowName(dev);
		// If the device has no display name, the generic gas sensor name from resources is used as
		// the title.
		if (SysUtils.Text.isEmpty(title)) {
			title = ThemeManager.getString(R.string.gasr_dev_name);
		}
		mCtrlBarHelper.setTitle(title);
		return true;
	}
}
