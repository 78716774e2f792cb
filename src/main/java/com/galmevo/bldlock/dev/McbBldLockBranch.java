/*
 * Defines the lock device branch, with its group icon and id, used by the module's run step.
 */
package com.galmevo.bldlock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.bldlock.R;

/**
 *
 *  门锁分支
 */
public class McbBldLockBranch extends BranchDev<McbBldLockSlave> {
    /**
     * run registers the branch under this key, and branchId must return the same value.
     */
    public static final String MCB_BLD_LOCK = "branch.BldLockSlave";

    @Override
    public int getIconRid() {
        return R.drawable.bldl_dev_icon_group;
    }

    @Override
    public String branchId() {
        return MCB_BLD_LOCK;
    }
}
