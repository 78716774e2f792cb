/*
 * Group entry for 4-in-1 detector slaves that supplies only its own icon and inherits everything
 * else from BranchDev.
 */
package com.galmevo.mul4.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mul4.R;

/**
 * 4合1探测器的组, registered as "branch.McbMul4".
 */
public class McbMul4Branch extends BranchDev<McbMul4Slave> {

    @Override
    public int getIconRid() {
        return R.drawable.mul4_ic_dev_group;
    }
}
