/*
 * Branch that lists the YMT floor heating devices together, giving the group its floor icon and an
 * online-count text.
 */
package com.galmevo.ymtaircon.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ymtaircon.R;

/**
 * Group of the YMT floor heatings.
 */
public class YmtAirconFloorBranchDev extends BranchDev<YmtAirconFloorDev> {

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_floor;
    }

    @Override
    public String getGroupDesc(Context context) {
        // The total comes from mDevList.size(), so it counts offline members too.
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
