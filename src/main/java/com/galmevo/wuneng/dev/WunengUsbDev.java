/*
 * Describes a single USB device. Its large and small icons come from the equipment-specific
 * resources of the base class when those are non-zero, otherwise from fixed USB drawables. The
 * launcher shortcut is built from the device SN and a fixed drawable, and the result is shown as a
 * toast.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

public class WunengUsbDev extends WunengDev {

	public WunengUsbDev(WunengInfo info) {
		super(info);
	}

	@Override
	public int getIconRid() {
		int iconRid = getEquipIconRid();
		// A result of 0 means no equipment icon is set, so the fixed USB drawable is used, and
		// getSmallIconRid follows the same rule.
		return iconRid != 0 ? iconRid : R.drawable.wung_dev_icon_wifi_usb;
	}

	@Override
	public void createLauncher(@NonNull String colorHex) {
		LauncherHelper launcherHelper = new LauncherHelper(colorHex, R.drawable.wung_ic_launcher_drawable_usb_wuneng
				, new LauncherHelper.Builder()
				.setDeviceSn(getSn()));
		LauncherHelper.showCreateToast(launcherHelper.create());
	}

	@Override
	public int getSmallIconRid() {
		int iconRid = getEquipColorfulIconRid();
		return iconRid != 0 ? iconRid : R.drawable.wung_colorful_dev_icon_usb;
	}
}
