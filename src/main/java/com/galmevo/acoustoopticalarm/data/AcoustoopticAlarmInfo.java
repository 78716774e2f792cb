/*
 * Holds one alarm slave's state: alarm status, light status and two capability flags, in the field
 * order memberSequence gives to native code. clone gives the copy its own status objects.
 * createDevInterface passes this info to a replaceable static generator, which by default wraps it
 * in an AcoustoopticAlarmSlave. getDevAppliTypeData reports online state under the security type.
 */
package com.galmevo.acoustoopticalarm.data;

import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 声光报警器的设备信息
 */
public class AcoustoopticAlarmInfo extends McbSlaveInfo {
	public ClibAtpAlarmStat mAlarmStat;
	public CLibAtpLightStat mLightStat;
	/**是否支持历史索引*/
	public boolean mSupportHisIndex;
	/**是否支持MacBEE2.0*/
	public boolean mSupportMacbeeV2;
	/** @see AcoustoopticAlarmSlave Slave生成器 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new AcoustoopticAlarmSlave((AcoustoopticAlarmInfo) devInfo);
		}
	};

	/**
	 * 更改默认Slave设备生成器的实现方式
	 *
	 * @param generator
	 *            Slave设备生成器实现方式
	 */
	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}

	/**
	 * 获取JNI方法对应的变量成员顺序.
	 * <p>注意: 该方法用于jni native获取成员变量.
	 *
	 * @return 变量成员顺序
	 */
	public static String[] memberSequence() {
		// Names must match real field names, including the inherited mDigest and mCommonInfo;
		// renaming or reordering changes what native code reads.
		return new String[] { "mDigest", "mCommonInfo", "mAlarmStat",
				"mLightStat", "mSupportHisIndex", "mSupportMacbeeV2" };
	}

	@Override
	public McbSlaveInfo clone() {
		AcoustoopticAlarmInfo another = (AcoustoopticAlarmInfo) super.clone();
        try {
        	// Status objects are cloned so edits to the copy leave the original untouched; a null
        	// status stays null.
        	another.mAlarmStat = mAlarmStat == null ? null : mAlarmStat.clone();
        	another.mLightStat = mLightStat == null ? null : mLightStat.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return another;
		
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
	
	public boolean isSupportHisIndex() {
		return mSupportHisIndex;
	}
	
	public boolean isSupportMacbeeV2() {
		return mSupportMacbeeV2;
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData devApplianceTypeData) {
		// Unbound devices leave the passed data unchanged rather than reporting offline.
		if (isUnbindStat()) {
			return;
		}

		devApplianceTypeData.setData(isOnline());
	}
}
