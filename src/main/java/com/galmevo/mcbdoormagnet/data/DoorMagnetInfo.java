/*
 * Door-magnet device record built on McbSlaveInfo. It nests a status snapshot, on and off
 * auto-guard schedules, and two alarm records. clone deep-copies each nested object so the copy
 * can be edited on its own. createDevInterface goes through a static, replaceable generator that
 * by default wraps the record in a DoorMagnetSlave. getDevAppliTypeData reports true only when the
 * device is online and guarded.
 */
package com.galmevo.mcbdoormagnet.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class DoorMagnetInfo extends McbSlaveInfo {
	/**
	 * The default generator casts its argument to DoorMagnetInfo, so passing any other
	 * DevInfoInterface throws ClassCastException.
	 */
	private static  DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new DoorMagnetSlave((DoorMagnetInfo) devInfo);
		}
	};

	/** 设置设备生成器 */
	public static void setDevGenerator(DevGenerator generator) {
		// Replaces the generator for every instance; passing null makes later createDevInterface
		// calls throw NullPointerException.
		sDevGenerator = generator;
	}

	public ClibDoorMagnet mDoorMagnet;
	public ClibAutoGuard mAutoGuardOn;
	public ClibAutoGuard mAutoGuardOff;
	public ClibMcbAlarmInfo mAlarmInfo;
	public ClibMcbCommAlarmInfo mCommAlarmInfo;
	public boolean mSupportHisIndex;
	public boolean mSupportMacbeeV2;

	/**
	 * The first two names are not declared in this class; the rest follow this class's fields in
	 * declaration order.
	 */
	public static String[] memberSequence() {
		return new String[] {"mDigest", "mCommonInfo", "mDoorMagnet", "mAutoGuardOn", "mAutoGuardOff", "mAlarmInfo", "mCommAlarmInfo", "mSupportHisIndex", "mSupportMacbeeV2"};
	}

	public boolean isSupportHisIndex() {
		return this.mSupportHisIndex;
	}

	public boolean isSupportMacbeeV2() {
		return this.mSupportMacbeeV2;
	}

	@Override
	public DoorMagnetInfo clone() {
		// If super.clone throws, the stack trace is printed and null is returned.
		DoorMagnetInfo doorMagnetInfo = null;
		try {
			doorMagnetInfo = (DoorMagnetInfo) super.clone();
			// Null nested objects stay null, and the others are copied so they are not shared with
			// the original.
			doorMagnetInfo.mDoorMagnet = mDoorMagnet == null ? null: mDoorMagnet.clone();
			doorMagnetInfo.mAutoGuardOn = mAutoGuardOn == null ? null: mAutoGuardOn.clone();
			doorMagnetInfo.mAutoGuardOff = mAutoGuardOff == null ? null: mAutoGuardOff.clone();
			doorMagnetInfo.mAlarmInfo = mAlarmInfo == null ? null : mAlarmInfo.clone();
			doorMagnetInfo.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return doorMagnetInfo;
	}

	@Override
	public @NonNull DevAppliType getDevAppliType() {
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData outData) {
		// An unbound device returns early and leaves outData unchanged.
		if (isUnbindStat()) {
			return;
		}
		// 在线且布防
		boolean dataOn = isOnline() && mDoorMagnet != null && mDoorMagnet.isGuard();
		outData.setData(dataOn);
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@Override
	public boolean isEmergencyWarning() {
		// Without a status snapshot, a battery value of 0 is passed to the low-power check.
		return UiUtils.Dev.isLowPowerAlarm(mDoorMagnet != null ? mDoorMagnet.mBattery : (byte) 0);
	}

	@Override
	public boolean hasEmergencyInfo() {
		// Always true, whatever the device state.
		return true;
	}
}
