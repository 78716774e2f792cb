/*
 * Adds no fields to HmSensorInfo. It gives the member order for this class and turns an info
 * record into a device object through a replaceable static generator, which by default wraps the
 * record in a SmokeSensorSlave.
 */
package com.galmevo.smokesensor.data;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SmokeSensorInfo extends HmSensorInfo {
	/* 设备对象生成器, 不同的网关设备继承类调用 setDevGenerator 可以生成自定义的设备对象 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new SmokeSensorSlave((SmokeSensorInfo) info);
		}
	};

	public static void setDevGenerator(DevGenerator devGenerator) {
		// The field is static, so the new generator serves every later createDevInterface call on
		// any instance.
		sDevGenerator = devGenerator;
	}

	/** @return 修改该类的成员列表时, 请同步修改该列表 */
	public static String[] memberSequence() {
		return new String[] { "mDigest", "mCommonInfo", "mSensor",
				"mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
				"mSupportHisIndex", "mSupportMacbeeV2" };
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
