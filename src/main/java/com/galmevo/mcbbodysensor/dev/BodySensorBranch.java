/*
 * Groups body sensor devices into one branch, adding only the group icon through getIconRid.
 */
package com.galmevo.mcbbodysensor.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbbodysensor.R;

/**
 * 人体传感器的组, registered as "branch.BodySensorSlave".
 */
public class BodySensorBranch extends BranchDev<BodySensorSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.bdsr_dev_ic_group;
    }
}
