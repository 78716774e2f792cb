/*
 * Groups several heat-valve slaves into one entry with a group icon. Each control call is
 * forwarded to every member in list order, and 0 is returned whatever the members return. With an
 * empty list nothing is sent and 0 is still returned.
 */
package com.galmevo.heatvalve.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;

/**
 * 一个McbHeatValveSlave集合, 表示一个分组设备, 会有设备图标
 */
public class McbHeatValveBranchSlave extends BranchDev<McbHeatValveSlave> implements IHeatValveCtrl {

    /**
     * Same string that a bound McbHeatValveSlave returns from branchId, which links single slaves
     * to this group type.
     */
    public static final String sBranchId = "branch.McbHeatValveSlave";

    /**
     * 组的图标id
     */
    @Override
    public int getIconRid() {
        return R.drawable.htvl_dev_icon_group;
    }

    @Override
    public int ctrlHeatValve(int key, byte value) {
        for (McbHeatValveSlave slave : mDevList) {
            slave.ctrlHeatValve(key, value);
        }
        return 0;
    }

    @Override
    public int ctrlTemp(ClibHeatValveTemp params) {
        for (McbHeatValveSlave slave : mDevList) {
            slave.ctrlTemp(params);
        }
        return 0;
    }

    @Override
    public int ctrlPeriod(ClibHeatValvePeriodParam params) {
        for (McbHeatValveSlave slave : mDevList) {
            slave.ctrlPeriod(params);
        }
        return 0;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

}
