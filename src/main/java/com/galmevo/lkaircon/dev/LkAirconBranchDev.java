/*
 * Groups the LK thermostats in the device list, giving the group's icon and a description filled
 * with two numbers: the online count, then the size of mDevList.
 */
package com.galmevo.lkaircon.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lkaircon.R;

/**
 * Group of the LK thermostats in the device list (branch.LkAirconDev).
 */
public class LkAirconBranchDev extends BranchDev<LkAirconDev> {

    @Override
    public int getIconRid() {
        return R.drawable.lkac_dev_icon;
    }

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
