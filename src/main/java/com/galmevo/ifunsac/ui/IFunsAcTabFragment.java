/*
 * Hosts one device's settings as four tabs: AC control, extranet, intranet and hotspot (WLAN). On
 * each tab change it rebuilds the title bar: the first tab gets a back button and a more menu, and
 * the others get an apply button. Apply checks admin permission and then sends a local broadcast
 * chosen by the tab's label. The page for that tab receives it and performs the save. initDatas
 * must succeed before apply can be used, because it creates the broadcast manager.
 */
package com.galmevo.ifunsac.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class IFunsAcTabFragment extends BaseTabFragment {
	private static final int MAX_TAB_SIZE = 4;
	// 外网设置
	public static final String BROADCAST_INTENT_FLAG_EXTRANET = "broadcast_extranet_setting";
	// 内网设置
	public static final String BROADCAST_INTENT_FLAG_INTRANET = "broadcast_intranet_setting";
	// 热点设置
	public static final String BROADCAST_INTENT_FLAG_HOTSPOT = "broadcast_hotspost_setting";

	private LocalBroadcastManager mBroadcastManager;

	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		// List order defines the tab index, and onTabItemSelected treats index 0 as the control
		// tab.
		List<TabItemData> dataList = new ArrayList<>(MAX_TAB_SIZE);
		dataList.add(new TabItemData(IFunsAcControlFragment.class,
				R.drawable.ifac_tab_ac_manager, R.string.ifac_ac_manager));

		dataList.add(new TabItemData(IFunsAcExtranetFragment.class,
				R.drawable.ifac_tab_extranet, R.string.ifac_extranet_set));

		dataList.add(new TabItemData(IFunsAcIntranetFragment.class,
				R.drawable.ifac_tab_intranet, R.string.ifac_intranet_set));

		dataList.add(new TabItemData(
				IFunsAcWlanSettingFragment.class,
				R.drawable.ifac_tab_hotspot, R.string.ifac_hotspot_set));

		return dataList;
	}

	@Override
	protected void onTabItemSelected(final TabItemLayout tab) {
		// 清除右侧已添加的内容，因为每个页面顶部都不相同。
		mCtrlBarHelper.clearRightAdded();
		if (tab.getIndex() == 0) {
			// 控制面板
			mCtrlBarHelper.addBackButton();
			showMoreMenu();
		} else {
			// Non-control tabs drop the back button as well as the right-side items.
			mCtrlBarHelper.clearLeftAdded();
			mCtrlBarHelper.addRightTextButton(
					R.string.bsvw_comm_apply,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tab's label is read when the button is clicked and drives which
							// broadcast is sent.
							onSaveClick(tab.getText());
						}
					});
		}
	}

	private void onSaveClick(String tabText) {
		if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
		
		// Matches the label against the same string resources used to build the tabs. A tab whose
		// label matches none of them, such as the control tab, sends nothing.
		if (getString(R.string.ifac_extranet_set).equals(tabText)) {
			// 保存外网设置
			sendBroadcast(BROADCAST_INTENT_FLAG_EXTRANET);
		} else if (getString(R.string.ifac_intranet_set).equals(tabText)) {
			// 保存内网设置
			sendBroadcast(BROADCAST_INTENT_FLAG_INTRANET);
		} else if (getString(R.string.ifac_hotspot_set).equals(tabText)) {
			// 保存热点设置
			sendBroadcast(BROADCAST_INTENT_FLAG_HOTSPOT);
		}
	}
	
	private void sendBroadcast(String action) {
		// LocalBroadcastManager delivers only within this app's process, and only to receivers
		// registered at that moment; IFunsAcIntranetFragment registers only while resumed.
		mBroadcastManager.sendBroadcast(new Intent(action));
	}
	
	private void showMoreMenu() {
		// 更多点击弹出
		final PopMenuHelper popMenu = PopMenuHelper.buildInstance(this);

		// 设备详情
		popMenu.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
		// 重启设备
		popMenu.addMenuItem(PopMenuHelper.MenuType.WIFI_REBOOT);
		popMenu.bindToFragment();
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		if (baseDev == null || !(baseDev instanceof IFunsAcDev)) {
			return false;
		}
		if (mShowTitle) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDefaultName(baseDev));
		}
		
		// Created only after the device check passes. If initDatas fails, this stays null and
		// apply clicks cannot send anything.
		mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		
		return true;
	}
}
