/*
 * Groups the IR repeaters, giving the group icon and a description that sets the online device
 * count against the total number of devices in mDevList.
 */
package com.galmevo.mcbbldirt.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;

/**
 * Group of the BLD IR repeaters of the gateways.
 */
public class McbBldIrtBranchDev extends BranchDev<McbBldIrtSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.bld_ic_dev_gw;
    }

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
