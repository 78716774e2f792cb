/*
 * Variant of BodySensorS6Slave that shows the same icons as BodySensorSlave and reports that it
 * has no battery.
 */
package com.galmevo.mcbbodysensor.dev;

import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;

public class BodySensorZhwSlave extends BodySensorS6Slave {
	public BodySensorZhwSlave(BodySensorInfo info) {
		super(info);
	}
	
	@Override
	public int getIconRid() {
		return R.drawable.bdsr_dev_ic;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.bdsr_colorful_dev_icon;
	}

	@Override
	public boolean isSupportBattery(){
		return false;
	}
}
