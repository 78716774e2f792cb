package com.galmevo.sos.dev;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hmsensor.dev.HmSensorBranchSlave;
import com.galmevo.sos.R;

/**
 * SOS 紧急按钮的组, registered as "branch.SosSlave" (SosSlave.branchId()).
 */
public class SosBranchSlave extends HmSensorBranchSlave {

    @Override
    public int getIconRid() {
        return R.drawable.sosr_dev_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // recorded, online, then all devices of the group
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(),
                getOnlineDevNum(), mDevList.size());
    }
}
