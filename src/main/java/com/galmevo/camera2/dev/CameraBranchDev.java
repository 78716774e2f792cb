/*
 * Groups CameraDev objects under one branch, named by the fixed id "branch.cameradev" and drawn
 * with the camera group icon.
 */
package com.galmevo.camera2.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.camera2.R;

public class CameraBranchDev extends BranchDev<CameraDev> {

	public static final String sBranchId = "branch.cameradev";
	@Override
	public int getIconRid() {
		return R.drawable.camr2_group_icon;
	}
	@Override
	public String branchId() {
		return sBranchId;
	}
}
