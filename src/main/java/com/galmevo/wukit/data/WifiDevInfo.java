/*
 * Abstract base for a single Wi-Fi device: it keeps the digest and common status block that native
 * code fills. It refreshes itself through Clib.jniUpdateDevInfo, passing its runtime class name so
 * the native side can fill the concrete subclass. clone deep-copies both blocks. Handle and serial
 * number come from the digest, and login, online and display state come from the common block,
 * with defaults when either is absent. The object lists only itself as a sub-device.
 */
package com.galmevo.wukit.data;

import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiDevInfo implements DevInfoInterface {
	public ClibWifiDevInfo		mCommonInfo;
	public ClibDevDigest		mDigest;

	@Override
	public WifiDevInfo clone() {
		WifiDevInfo cloneDevInfo = null;
		try {
			// super.clone gives a shallow copy, so the digest and the common block are then
			// replaced with their own clones to keep the copy independent. On an exception the
			// failure is logged, and whatever cloneDevInfo holds at that point is returned.
			cloneDevInfo = (WifiDevInfo) super.clone();
			cloneDevInfo.mDigest = mDigest == null ? null : mDigest.clone();
			cloneDevInfo.mCommonInfo = mCommonInfo == null ? null : mCommonInfo.clone();
		} catch (CloneNotSupportedException e) {
			Log.Clib.e("clone WifiDevInfo fail, e = " + e.getMessage());
			e.printStackTrace();
		}

		return cloneDevInfo;
	}

	@Override
	public ClibDevDigest getDigest() {
		return mDigest;
	}

	@Override
	public int getHandle() {
		return mDigest != null ? mDigest.mHandle : 0;
	}

	@Override
	public long getSn() {
		return mDigest != null ? mDigest.mSn : 0L;
	}

	@Override
	public boolean isCareHandle(int handle) {
		return getHandle() == handle;
	}

	public boolean isLogin() {
		return mCommonInfo != null ? mCommonInfo.isLogin() : false;
	}

	@Override
	public boolean isOnline() {
		return mCommonInfo != null ? mCommonInfo.isOnline() : false;
	}

	public byte getDisplayState() {
		// 5 is returned when there is no common block. DevDataManager.getWifiDevDisplayState
		// replaces a 5 with 2 or 4, depending on isOnline.
		return mCommonInfo != null ? mCommonInfo.getDisplayStat() : 5;
	}

	@Override
	public int jniUpdate(int handle) {
		// The native result is translated by KitRs.clibErrorMap. The value 0 is what
		// DevDataManager.updateDevInfo treats as success.
		return KitRs.clibErrorMap(Clib.jniUpdateDevInfo(handle, JniUtil.toJniClassName(getClass().getName()), this));
	}

	@Override
	public DevInfoInterface getInfoInterface(int handle) {
		return getHandle() == handle ? this : null;
	}

	@Override
	public DevInfoInterface getInfoInterface(long sn) {
		return getSn() == sn ? this : null;
	}

	@Override
	public List<DevInfoInterface> getInfoInterfaces() {
		// 本身无子设备, 则返回自身
		List<DevInfoInterface> dis = new ArrayList<DevInfoInterface>();
		dis.add(this);
		return dis;
	}

	@Override
	public boolean isSupportLnkg() {
		return mDigest != null ? mDigest.mIsLnkg == 1 : false;
	}

	@Override
	public boolean isSupportLnkgValid() {
		return mDigest != null ? mDigest.mIsLnkg != 0 : false;
	}

	@Override
	public boolean setProbeDigest(ClibDevDigest digest){
		// Only the first digest is stored. A second call returns false and changes nothing.
		if (mDigest == null) {
			mDigest = digest;
			return true;
		}
		return false;
	}

	@Override
	public boolean mergeDevInfo(DevInfoInterface otherDev) {
		return false;
	}

	@Override
	public boolean hasEmergencyInfo() {
		return false;
	}

	@Override
	public boolean isEmergencyWarning() {
		return false;
	}

	@Override
	public boolean hasGroup() {
		return false;
	}

	@Override
	public boolean hasSlave() {
		return false;
	}

	@Override
	public boolean isActive() {
		// Unlike ProbeDevInfo, every Wi-Fi device reports itself as active.
		return true;
	}
}
