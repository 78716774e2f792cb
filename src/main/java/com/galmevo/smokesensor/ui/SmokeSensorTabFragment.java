/*
 * Tabbed page for one smoke sensor, showing a control panel, the history record tab and the device
 * settings tab in that order. showThisPage packs the device handle and flags into a Bundle and
 * starts the fragment in single-top mode. initDatas later resolves that handle to a
 * SmokeSensorSlave and sets the title.
 */
package com.galmevo.smokesensor.ui;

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
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.smokesensor.R;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SmokeSensorTabFragment extends BaseTabFragment {

	/**
	 * 显示本页面
	 * @param context 页面上下文
	 * @param handle 设备句柄
	 * @param isShowRecd 是否默认显示历史记录页面
	 */
	public static void showThisPage(@NonNull Context context, int handle, boolean isShowRecd) {
		Bundle args = new Bundle();
		args.putInt("bf.k.handle", handle);
		args.putBoolean("bf.k.st", true);
		if (isShowRecd)
			args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        SimpleActivity.startFragmentSingleTop(context, SmokeSensorTabFragment.class, args);
	}

	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		List<TabItemData> tabItems = new ArrayList<>();

		tabItems.add(new TabItemData(SmokeSensorControlFragment.class,
				R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
		tabItems.add(HistoryRecordModule.buildTabItem());
		tabItems.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return tabItems;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout tabItem) {
		// 处理 Back 图标
		if (tabItem.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Returns false when the handle matches no device or matches a device that is not a
		// SmokeSensorSlave.
		if (dev == null || !(dev instanceof SmokeSensorSlave)) {
			return false;
		}

		// 设置标题信息
		String devName = UiUtils.Dev.getDevShowName(dev);
        // An empty display name, for example "", falls back to the generic smoke sensor name
        // string.
        if (SysUtils.Text.isEmpty(devName)) {
			devName = ThemeManager.getString(R.string.smok_dev_name);
		}
		mCtrlBarHelper.setTitle(devName);

		return true;
	}
}
