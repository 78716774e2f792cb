package com.galmevo.scpn.dev.cp;

import com.galmevo.base.api.BranchDev;
import com.galmevo.scpn.R;

/**
 * Groups bound CP panels under one branch entry with a shared icon and name.
 */
public class ScpnCpBranchSlave extends BranchDev<ScpnCpSlave> {
    /**
     * ScpnCpSlave.branchId returns this id for bound devices, so the two strings must stay equal.
     */
    public final static String sBranchId = "branch.ScpnCpSlave";

    @Override
    public int getIconRid() {
        return R.drawable.scpn_cp_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.scpn_cp_dev_name;
    }
}
