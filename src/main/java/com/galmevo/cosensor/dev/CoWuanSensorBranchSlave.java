/*
 * Group entry for the exttype 120 CO sensors, with its own branch id and group icon; the
 * description is built the same way as in CoSensorBranchSlave.
 */
package com.galmevo.cosensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.cosensor.R;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;

public class CoWuanSensorBranchSlave extends HmSensorBranchSlave {
    public static final String sBranchId = "branch.CoWuanSensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.cosr_wuan_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // Counts filled in: recorded devices, online devices, then the size of mDevList.
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }
}
