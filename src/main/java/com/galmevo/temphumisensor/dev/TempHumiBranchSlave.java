/*
 * Groups temperature-humidity sensors under one branch entry and supplies its group icon;
 * everything else is inherited from BranchDev.
 */
package com.galmevo.temphumisensor.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.temphumisensor.R;

/**
 * 温湿度传感器的组, registered as "branch.TempHumiSlave".
 */
public class TempHumiBranchSlave extends BranchDev<TempHumiSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.tmhm_dev_icon_group;
    }
}
