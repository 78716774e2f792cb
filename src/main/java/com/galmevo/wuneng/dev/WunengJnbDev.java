/*
 * Describes a single JNB device. Its icons come from the equipment-specific resources of the base
 * class, falling back to fixed JNB drawables when those return 0. It also supplies a launcher
 * shortcut and the alarm type codes it supports.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

public class WunengJnbDev extends WunengDev {

	public WunengJnbDev(WunengInfo info) {
		super(info);
	}

	@Override
	public int getIconRid() {
		int iconRid = getEquipIconRid();
		// A result of 0 means no equipment icon is set, so the fixed JNB drawable is used.
		return iconRid != 0 ? iconRid : R.drawable.wung_dev_icon_wifi_jnb;
	}

	@Override
	public int getSmallIconRid() {
		int iconRid = getEquipColorfulIconRid();
		return iconRid != 0 ? iconRid : R.drawable.wung_colorful_dev_icon_jnb;
	}

	@Override
	public void createLauncher(@NonNull String colorHex) {
		LauncherHelper launcherHelper = new LauncherHelper(colorHex, R.drawable.wung_ic_launcher_drawable_wifi_jnb
				, new LauncherHelper.Builder()
				.setDeviceSn(getSn()));
		LauncherHelper.showCreateToast(launcherHelper.create());
	}

	@Nullable
	@Override
	public int[] getSupportAlarmType() {
		// Builds a new array on each call, listing the alarm codes this model reports.
		return new int[]
		{
			11, 17, 19, 22
		};
	}
}
