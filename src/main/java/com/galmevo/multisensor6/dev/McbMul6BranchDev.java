/*
 * Group entry for 6-in-1 detector slaves that overrides only the icon and leaves the rest to
 * BranchDev.
 */
package com.galmevo.multisensor6.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.multisensor6.R;

/**
 * 6合1 多功能探测器的组, registered as "branch.McbMul6Slave".
 */
public class McbMul6BranchDev extends BranchDev<McbMul6Slave> {

    @Override
    public int getIconRid() {
        return R.drawable.mul6_dev_icon_group;
    }
}
