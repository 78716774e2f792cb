/*
 * Fans pause-time and alarm-stop commands out to every slave in mDevList, returning 0 whatever the
 * slaves return.
 */
package com.galmevo.hmsensor.dev;

import com.galmevo.base.api.BranchDev;

/**
 * 人体感应分机。
 */
public abstract class HmSensorBranchSlave extends BranchDev<HmSensorSlave> implements
		IHmSensorCtrl {

	@Override
	public int setPauseTime(int time) {
		for (HmSensorSlave dev : mDevList) {
			dev.setPauseTime(time);
		}
		return 0;
	}

	@Override
	public int setAlarmStop() {
		for (HmSensorSlave dev : mDevList) {
			dev.setAlarmStop();
		}
		return 0;
	}
}
