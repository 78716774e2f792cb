/*
 * Groups the KXM thermostats in the device list, giving the group's icon and a description filled
 * with two numbers: the online count, then the size of mDevList.
 */
package com.galmevo.kxmaircon.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;

/**
 * Group of the KXM thermostats in the device list (branch.KxmAirconDev).
 */
public class KxmAriconBranchDev extends BranchDev<KxmAirconDev> {

    @Override
    public int getIconRid() {
        return R.drawable.kmac_dev_icon;
    }

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
