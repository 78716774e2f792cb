package com.galmevo.scrm.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.scrm.R;

/**
 * 场景遥控器分组: 已绑定的遥控器归在同一分组项下
 */
public class ScrmBranchSlave extends BranchDev<ScrmSlave> {
    /**
     * ScrmSlave.branchId returns this id for bound devices, so the two strings must stay equal.
     */
    public final static String sBranchId = "branch.ScrmSlave";

    @Override
    public int getIconRid() {
        return R.drawable.scrm_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.scrm_dev_name;
    }
}
