/*
 * Holds the state of one sensor slave on top of McbSlaveInfo: sensor readings, alarm time, alarm
 * info and two feature flags read through getters. Cloning deep-copies the sensor and alarm info
 * objects, and the sensor's battery byte alone decides the emergency warning.
 */
package com.galmevo.hmsensor.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.tools.Log;

/**
 * the infomation of Mcb slave
 */
public abstract class HmSensorInfo extends McbSlaveInfo {
	public CLibHmSensor mSensor;
	public ClibMcbDetectorAlarmTime mAlarmTime;
	public ClibMcbAlarmInfo mAlarmInfo;
	public ClibMcbCommAlarmInfo mCommAlarmInfo;
	public boolean mSupportHisIndex;
	public boolean mSupportMacbeeV2;

	/**
	 * Returns the field names in a fixed order, with the inherited mDigest and mCommonInfo first,
	 * so renaming, adding or reordering a field means updating this list to match.
	 */
	public static String[] memberSequence() {
		return new String[]{
				"mDigest",
				"mCommonInfo",
				"mSensor",
				"mAlarmTime",
				"mAlarmInfo",
				"mCommAlarmInfo",
				"mSupportHisIndex",
				"mSupportMacbeeV2"
		};
	}

	public boolean isSupportHisIndex(){
		return this.mSupportHisIndex;
	}

	public boolean isSupportMacbeeV2(){
		return this.mSupportMacbeeV2;
	}

	@Override
	public HmSensorInfo clone() {
		HmSensorInfo entiry = null;
		try {
			// If the superclass clone throws, the error is logged and null is returned, so callers
			// must allow for a null copy.
			entiry = (HmSensorInfo) super.clone();
			entiry.mSensor = mSensor == null ? null : mSensor.clone();
			entiry.mAlarmInfo = mAlarmInfo == null ? null : mAlarmInfo.clone();
			entiry.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
		} catch (CloneNotSupportedException e) {
			Log.Clib.e("clone HumanSensorInfo fail, e = " + e.getMessage());
			e.printStackTrace();
		}
		return entiry;
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// An unbound device leaves data untouched; otherwise only the online flag is set.
		if (isUnbindStat()) {
			return;
		}
		data.setData(isOnline());
	}

	@Override
	public boolean hasEmergencyInfo() {
		return true;
	}

	@Override
	public boolean isEmergencyWarning() {
		// With no sensor object the battery is taken as 0 and still passed to the low-power check.
		byte battery = mSensor == null ? 0 : mSensor.mBattery;
		return UiUtils.Dev.isLowPowerAlarm(battery);
	}

}
