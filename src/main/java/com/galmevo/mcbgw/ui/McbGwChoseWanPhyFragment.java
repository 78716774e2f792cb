/*
 * Presents two buttons for choosing the WAN link type. Each opens the network settings page with
 * the same device handle and a mode value: 2 for wired, 3 for wireless.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;

/**
 * des: 选择外网链路方式页面
 *
 */
public class McbGwChoseWanPhyFragment extends BaseFragment {

	/*** wan口链接*/
	private BaseButton mBtnWired = null;
	/*** wlan链接*/
	private BaseButton mBtnWireless = null;


	/**
	 * 显示此界面
	 * @param fragment	基类Fragment
	 * @param handle	设备句柄
	 */
	public static void showThisPage(@NonNull BaseFragment fragment, int handle) {
		Bundle args = new Bundle();
		args.putBoolean("bf.k.st", true);
		args.putInt("bf.k.handle", handle);
		SimpleActivity.startFragment(fragment.getContext(), McbGwChoseWanPhyFragment.class.getName(), args);
	}

	@Override
	protected void initField() {
		// The title is set unconditionally here, without the mShowTitle check the other pages use.
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_outside_net_config));
	}

	@Override
	protected void setContent() {
		// 设置布局
		this.setContentView(R.layout.mbgw_fragment_chose_wan_phy);
	}

	@Override
	protected void initView() {
		mBtnWired = (BaseButton) findViewById(R.id.btn_network_wired);
		mBtnWireless = (BaseButton) findViewById(R.id.btn_network_wireless);


		// 有线
		mBtnWired.setShape(3);
		mBtnWired.setStyle(2);
		mBtnWired.setImageRid(R.drawable.mbgw_network_wired);

		// 无线
		mBtnWireless.setShape(3);
		mBtnWireless.setStyle(2);
		mBtnWireless.setImageRid(R.drawable.mbgw_network_wireless);

		// 注册点击监听
		setOnClickListener(mBtnWired, mBtnWireless);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		// Clicks are told apart by view id, so both buttons must keep these ids in the layout.
		int viewId = view.getId();
		if (viewId == R.id.btn_network_wired) {
			// 设置外网链路为有线链路
			McbGwNetSettingFragment.showThisPage(this, mHandle, 2);
		} else if (viewId == R.id.btn_network_wireless) {
			// 设置外网链路为无线链路
			McbGwNetSettingFragment.showThisPage(this, mHandle, 3);
		}
	}

	@Override
	protected boolean initDatas() {
		// This page reads no device data, so it always reports its data as ready.
		return true;
	}

}
