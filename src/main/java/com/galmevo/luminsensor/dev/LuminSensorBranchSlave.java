/*
 * Groups light sensor devices into one branch, adding only the group icon through getIconRid.
 */
package com.galmevo.luminsensor.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.luminsensor.R;

/**
 * 光照传感器的组, registered as "branch.LuminSensorSlave".
 */
public class LuminSensorBranchSlave extends BranchDev<LuminSensorSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.lumi_dev_icon_group;
    }
}
