/*
 * Device info record holding the plug state, timer list, electric data, history support flag and
 * error info, and able to turn itself into a device object. createDevInterface hands off to a
 * static, replaceable generator, which picks a device class from the digest's extended type. The
 * record reports itself as an appliance that counts as on only when it is online and has a valid
 * plug record with the on flag set. It supplies a single dictionary key built from the serial
 * number.
 */
package com.galmevo.wuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wuneng.dev.Wuneng86Dev;
import com.galmevo.wuneng.dev.WunengBldDev;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengDripDev;
import com.galmevo.wuneng.dev.WunengF1PdxDev;
import com.galmevo.wuneng.dev.WunengJnbDev;
import com.galmevo.wuneng.dev.WunengS10Dev;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.dev.WunengUsbDev;

public class WunengInfo extends WifiDevInfo implements DictInterface {
	public ClibWuneng mEplug;
	public ClibWunengTimerInfo mTimerInfo;
	public ElectricInfo mElecricInfo;
	public boolean mIsSupportHisRecd;
	public ClibDevErrInfo mErrInfo;

	public WunengInfo() {
	}

	public static String[] memberSequence() {
		return new String[]{
				"mDigest", "mCommonInfo", "mEplug", "mTimerInfo",
				"mElecricInfo", "mIsSupportHisRecd", "mErrInfo"
		};
	}

	public boolean isSupportHisRecd() {
		return mIsSupportHisRecd;
	}

	@Override
	public WunengInfo clone() {
		WunengInfo info = null;
		try {
			info = (WunengInfo) super.clone();
			// Each object field is cloned separately so the copy shares none of them with this
			// object, and null fields stay null.
			info.mEplug = mEplug == null ? null : mEplug.clone();
			info.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
			info.mElecricInfo = mElecricInfo == null ? null : mElecricInfo.clone();
			info.mErrInfo = mErrInfo == null ? null : mErrInfo.clone();
		} catch (CloneNotSupportedException e) {
			Log.Clib.e("clone WunengInfo fail, e = " + e.getMessage());
			e.printStackTrace();
		}
		return info;
	}

	// =============================================================
	// Interface : DevInterface Related
	// =============================================================

	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			WunengInfo dev = (WunengInfo) devInfo;
			ClibDevDigest digest = dev.getDigest();
			// A missing digest maps to 0xFF, which matches no case and falls through to the
			// generic device.
			int type = digest == null ? 0xFF : digest.getExttype();
			// 按扩展类型创建对应设备
			switch(type) {
				case 0x02:
					return new WunengUsbDev(dev);

				case 0x20:
					// Types 0x20 and 0x14 require the matching info subclass; with any other info
					// object they return null instead of a device.
					return dev instanceof WunengS8Info ?
							new WunengS8Dev((WunengS8Info) dev) : null;

				case 0x03:
				// The extended types 0x03, 0x07 and 0x08 all map to the same device class.
				case 0x07:
				case 0x08:
					return new WunengJnbDev(dev);

				case 0x01:
					return new WunengDev(dev);

				case 0x04:
					return new WunengDripDev(dev);

				case 0x09:
					return new WunengBldDev(dev);

				case 0x13:
					return new Wuneng86Dev(dev);

				case 0x14:
					return dev instanceof WunengF1PdxInfo ?
							new WunengF1PdxDev((WunengF1PdxInfo) dev) : null;

				case 0x17:
					return new WunengS10Dev(dev);
			}
			// Any unlisted extended type, including the 0xFF used for a missing digest, gets the
			// generic WunengDev.
			return new WunengDev(dev);
		}
	};

	/**
	 * The field is static, so this replaces the generator for every instance, and all later
	 * createDevInterface calls use it; passing null makes those calls throw NullPointerException.
	 */
	public static void setDevGenerator(DevGenerator g) {
		sDevGenerator = g;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@Override
	@NonNull
	public DevAppliType getDevAppliType() {
		return DevAppliType.APPLIANCE;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// The && order checks online status first and tests mEplug for null before calling its
		// methods; for example, an offline device reports off even when mOnoff is true.
		boolean isTurnOn = isOnline() && mEplug != null && mEplug.isValid() && mEplug.isOnoff();
		data.setData(isTurnOn);
	}

	// =============================================================
	// Interface : DictInterface Related
	// =============================================================

	@Override
	public String[] getDictKeys() {
		return new String[]{ DictUtils.getDefaultKey(getSn()) };
	}

	@Override
	public int getDictValidNum() {
		// The valid number is taken from the device reset count looked up by this device's handle.
		return UiUtils.Dev.getDevResetNum(getHandle());
	}
}
