/*
 * Groups DoorMagnetSlave devices into one branch. A guard command is applied to each member, and
 * the branch supplies a group icon and chooses which control page to open.
 */
package com.galmevo.mcbdoormagnet.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetControlFragment;

/**
 * 描述：门磁子设备分组
 */
public class DoorMagnetBranchSlave extends BranchDev<DoorMagnetSlave> implements IDoorMagnetCtrl {
	public static final String sBranchId = "branch.DoorMagnetSlave";

	@Override
	public int ctrlGuardState(boolean open) {
		// Each member's result is ignored and 0 is always returned; with an empty list nothing
		// happens.
		for (DoorMagnetSlave dev : mDevList) {
			dev.ctrlGuardState(open);
		}
		return 0;
	}

	@Override
	public int getIconRid() {
		return R.drawable.drmg_dev_icon_group;
	}

	@Override
	public boolean gotoControlPage(BaseFragment parent, boolean inBranch) {
		// Inside a branch, navigation is left to BranchDev; otherwise the branch page opens with
		// DoorMagnetControlFragment.
		if (inBranch) {
			return super.gotoControlPage(parent, true);
		} else {
			return showBranchPage(parent, DoorMagnetControlFragment.class);
		}
	}
}
