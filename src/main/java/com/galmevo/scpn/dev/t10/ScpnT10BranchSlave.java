/*
 * Defines the device-list branch that bound ScpnT10Slave instances report through sBranchId, with
 * its own group icon and group name.
 */
package com.galmevo.scpn.dev.t10;

import com.galmevo.base.api.BranchDev;
import com.galmevo.scpn.R;

public class ScpnT10BranchSlave extends BranchDev<ScpnT10Slave> {
	public final static String sBranchId = "branch.ScpnT10Slave";

	@Override
	public int getIconRid() {
		return R.drawable.scpn_t10_dev_ic_in_group;
	}

	@Override
	public int getNameRid() {
		return R.string.scpn_group_name;
	}
}
