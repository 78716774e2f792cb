/*
 * Device-info record for a lamp, pairing its state block with its timer list. A static
 * DevGenerator turns the record into a device object, LedeLightDev by default. setDevGenerator
 * swaps the generator for every instance at once. clone deep-copies both blocks, and the
 * appliance-type data reports online status and whether the light is on.
 */
package com.galmevo.ledelight.data;

import android.support.annotation.NonNull;

import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

/** 灯带，灯具，智能灯设备信息 */
public class LedeLightInfo extends WifiDevInfo {

	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new LedeLightDev((LedeLightInfo) devInfo);
		}
	};

	public static void setDevGenerator(DevGenerator devGenerator) {
		LedeLightInfo.sDevGenerator = devGenerator;
	}

	public static String[] memberSequence() {
		String[] values = {
			"mDigest",
			"mCommonInfo",
			"mLedeLight",
			"mTimerInfo",
		};
		return values;
	}
	/** 灯带，灯具，智能灯状态 */
	public ClibLedeLight			mLedeLight;
	/** 灯带，灯具，智能灯定时器 */
	public LedeLightTimerInfo		mTimerInfo;

	@Override
	public LedeLightInfo clone() {
		LedeLightInfo clone = (LedeLightInfo) super.clone();
		try {
			// If a nested clone throws, the error is logged and the clone is still returned. Any
			// block not yet reached is left as super.clone set it.
			clone.mLedeLight = mLedeLight == null ? null : mLedeLight.clone();
			clone.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
		} catch (CloneNotSupportedException ex) {
			Log.Clib.e("clone LedeLightInfo fail, e = " + ex.getMessage());
			ex.printStackTrace();
		}
		return clone;
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.LIGHTING;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
		devAppliTypeData.setData(isOnline());
		// This is false when the device is offline or any link in the chain to mStat is null. Only
		// an online device with its light on gives true.
		devAppliTypeData.setExtraData(isOnline() && mLedeLight != null && mLedeLight.mStat != null && mLedeLight.mStat.isOnoff());
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
