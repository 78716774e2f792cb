/*
 * Groups McbHmLockSlave devices under one branch and supplies only its icon.
 */
package com.galmevo.hmlock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.hmlock.R;

/**
 * 门锁分组, registered as "branch.McbHmLockSlave" (McbHmLockSlave.branchId())
 */
public class HmLockBranchDev extends BranchDev<McbHmLockSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.hmck_dev_icon;
    }
}
