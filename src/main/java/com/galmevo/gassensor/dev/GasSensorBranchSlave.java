/*
 * Group of gas sensor devices, with its own group icon and a summary text built from the group's
 * device counts.
 */
package com.galmevo.gassensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.gassensor.R;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;

/**
 * 智能气体探测器的组
 */
public class GasSensorBranchSlave extends HmSensorBranchSlave {
    public static final String sBranchId = "branch.GasSensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.gasr_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // Fills the shared defence description with the recorded count, the online count and the
        // total size of mDevList.
        return ThemeManager.getString(com.galmevo.base.R.string.bsvw_group_defence_desc,
                getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }
}
