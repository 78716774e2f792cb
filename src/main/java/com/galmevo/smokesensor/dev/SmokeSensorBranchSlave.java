/*
 * Group entry for smoke sensors under the id branch.SmokeSensorSlave, supplying the group icon and
 * a description filled with the recorded count, the online count and the size of mDevList.
 */
package com.galmevo.smokesensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;
import com.galmevo.smokesensor.R;

public class SmokeSensorBranchSlave extends HmSensorBranchSlave {
	public final static String sBranchId = "branch.SmokeSensorSlave";

	@Override
	public int getIconRid() {
		return R.drawable.smok_dev_ic_group;
	}

	@Override
	public String getGroupDesc(Context ctx) {
		return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(),
				getOnlineDevNum(), mDevList.size());
	}
}
