/*
 * Supplies the branch id and group icon that place HlsLockSlave devices into one device branch.
 */
package com.galmevo.hlslock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.hlslock.R;

public class HlsLockBranchDev extends BranchDev<HlsLockSlave> {
    /**
     * HlsLockSlave.branchId returns this constant for bound devices.
     */
    public static final String sBranchId = "branch.HlsLockSlave";

    @Override
    public int getIconRid() {
        return R.drawable.hlsl_dev_icon_group;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }
}
