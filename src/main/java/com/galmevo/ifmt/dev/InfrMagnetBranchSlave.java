/*
 * Group entry for infrared door magnets, giving the group's own icon; everything else comes from
 * BranchDev.
 */
package com.galmevo.ifmt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ifmt.R;

/**
 * 红外门磁的组, registered as "branch.InfrMagnetSlave" (InfrMagnetSlave.branchId()).
 */
public class InfrMagnetBranchSlave extends BranchDev<InfrMagnetSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.ifmt_ic_device_group;
    }
}
