/*
 * Groups formaldehyde-detector slaves into one branch whose summary shows record, online and total
 * counts. refreshCh2o asks every device to refresh but returns only the last device's result, and
 * false for an empty list.
 */
package com.galmevo.ch2o.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;

public class McbCh2oBranchDev extends BranchDev<McbCh2oSlave> implements McbCh2oMainPageInterface {

	@Override
	public int getIconRid() {
		return R.drawable.ch2o_group_icon;
	}
	
	@Override
	public String getGroupDesc(Context cxt) {
		return ThemeManager.getString(R.string.bsvw_group_defence_desc,
										getRecordDevNum(),
										getOnlineDevNum(),
										mDevList.size());
	}
	
	public static final String sBranchId = "branch.mcbch2odev";

	@Override
	public boolean refreshCh2o() {
		boolean rc = false;
		for (McbCh2oSlave dev : mDevList)
			rc = dev.refreshCh2o();
		return rc;
	}	
}
