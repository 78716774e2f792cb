/*
 * Device class for the enhanced Wukong, created from WukongEnhInfo. On top of WukongDev it shows
 * room temperature and humidity, uses enhanced icons and rank, and adds a remote-control panel
 * when pairing data exists. Its branchId() equals WukongEnhBranch.sBranchId.
 */
package com.galmevo.wukong.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.WukongEnhInfo;

import java.util.List;

/**
 * 悟空增强型
 */

public class WukongENHDev extends WukongDev {

	/**
	 * Same object as the one passed to super, kept with its enhanced type so the humidity and
	 * pairing fields can be read without casts.
	 */
	private WukongEnhInfo mInfo;
	public WukongENHDev(WukongEnhInfo info) {
		super(info);
		mInfo = info;
	}

	@Override
	public int getNameRid() {
		return R.string.wukg_enh_device_name;
	}

	@Override
	public int getIconRid() {
		return R.drawable.wukg_enhance;
	}

	@Override
	public SpannableStringBuilder getMinorDesc(Context context) {
		if (isOnline() && mInfo != null) {
			// Shown only while online. Offline, or with no info, the method returns null.
			return CommAirconModule.generateRoomTempHum(mInfo.getRoomTemp(), mInfo.getRootHum());
		}
		return null;
	}

	@Override
	public List<DevUiInterface> getDevUIInterface() {
		List<DevUiInterface> uis = super.getDevUIInterface();
		// The panel is appended to the list from super only when the device reported pairing data
		// and the app config allows AC remote control.
		if (mInfo != null && mInfo.getPairRc() != null && ShareData.sAppConfigHelper.getAcRcSupport()) {
			uis.add(getRcPanelDev());
		}
		return uis;
	}

	@NonNull
	@Override
	public DevRanks getDevRank() {
		return DevRanks.WUKONG_ENH;
	}

	@Nullable
	public WukongRcPanelDev getRcPanelDev() {
		return mInfo == null ? null : new WukongRcPanelDev(mInfo);
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.wukg_colorful_dev_enh_icon;
	}

	/**
	 * 获取室内湿度
	 */
	@Override
	public int getRoomHum() {
		// Returns 0 when no info is held. Otherwise it returns the humidity field WukongEnhInfo
		// fills in.
		return mInfo == null ? 0 : mInfo.getRootHum();
	}

	@Override
	public void createLauncher(@NonNull String name) {
		LauncherHelper.showCreateToast(new LauncherHelper(name, R.drawable.wukg_ic_launcher_drawable_upper,
				new LauncherHelper.Builder().setDeviceSn(getSn())).create());
	}

	@Override
	public String branchId() {
		// Equals WukongEnhBranch.sBranchId.
		return "branch.WukongENHDev";
	}
}
