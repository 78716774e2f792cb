/*
 * Branch grouping the YMT multi-function air conditioners, with its own icon and an online-count
 * description shared with the other YMT groups.
 */
package com.galmevo.ymtaircon.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ymtaircon.R;

/**
 * Group of the YMT multi-function air conditioners.
 */
public class YmtAirconMultiBranchDev extends BranchDev<YmtAirconMultiDev> {

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_multi;
    }

    @Override
    public String getGroupDesc(Context context) {
        // Both counts are read at call time, so the text follows members joining or going offline.
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
