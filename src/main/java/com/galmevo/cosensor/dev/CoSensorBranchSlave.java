/*
 * Group entry for the plain CO sensors, registered under sBranchId by CoSensorModule and named by
 * CoSensorSlave.branchId.
 */
package com.galmevo.cosensor.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.cosensor.R;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;

public class CoSensorBranchSlave extends HmSensorBranchSlave {
    public static final String sBranchId = "branch.CoSensorSlave";

    @Override
    public int getIconRid() {
        return R.drawable.cosr_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // Fills the defence group text with the recorded device count, the online count and the
        // total size of mDevList.
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }
}
