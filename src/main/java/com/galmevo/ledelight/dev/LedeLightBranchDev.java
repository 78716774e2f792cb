/*
 * Groups LedeLightDev devices into one list branch, the branch that LedeLightDev.branchId returns,
 * and gives it a group icon and an online-count description.
 */
package com.galmevo.ledelight.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;

/**
 * 樂講设备列表
 */
public class LedeLightBranchDev extends BranchDev<LedeLightDev> {
    public static final String sBranchId = "branch.LedeLightDev";

    @Override
    public int getIconRid() {
        return R.drawable.wlgt_dev_icon_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // Fills the format string with the online device count and then the size of mDevList, for
        // example 2 and 5.
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
