/*
 * Extends HmSensorInfo with an SOS state field and creates SosSlave device objects through a
 * replaceable static generator. memberSequence gives the field order, with mState in third place.
 */
package com.galmevo.sos.data;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SosInfo extends HmSensorInfo {

	public CLibSosState mState;

	/* 设备对象生成器, 不同的网关设备继承类调用 setDevGenerator 可以生成自定义的设备对象 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new SosSlave((SosInfo) info);
		}
	};

	public static void setDevGenerator(DevGenerator devGenerator) {
		// The generator is static, so the replacement applies to all later createDevInterface
		// calls.
		sDevGenerator = devGenerator;
	}

	/** @return 修改该类的成员列表时, 请同步修改该列表 */
	public static String[] memberSequence() {
		// mState takes the third slot, where SmokeSensorInfo lists mSensor.
		return new String[] { "mDigest", "mCommonInfo", "mState",
				"mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
				"mSupportHisIndex", "mSupportMacbeeV2" };
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
