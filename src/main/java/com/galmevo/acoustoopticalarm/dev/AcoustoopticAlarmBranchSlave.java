/*
 * Groups acoustooptic alarm slave devices into one branch and passes each control call on to every
 * device in mDevList, in list order. A call returns 0 when at least one device accepted the
 * command and -1 otherwise, including when the list is empty. Devices later in the list still get
 * the command after an earlier one succeeds.
 */
package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.base.api.BranchDev;

public class AcoustoopticAlarmBranchSlave extends BranchDev<AcoustoopticAlarmSlave> implements IAcoustoopticAlarmCtrl{

    /**
     * The slave's branchId returns this id while the slave is bound, which ties bound slaves to
     * this branch.
     */
    public static final String sBranchId = "branch.AcoustoopticAlarmSlave";
    @Override
    public int ctrlAtpLight(byte ctrlMode, CLibAtpLightStat stat) {
        // Starts at -1 so that an empty list, or one where no device accepts the command, reports
        // failure.
        int rs = -1;
        for(AcoustoopticAlarmSlave slave : mDevList) {
            if (slave.ctrlAtpLight(ctrlMode, stat) == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    @Override
    public int ctrlAtpAlarm(ClibAtpAlarmCfg cfg) {
        int rs = -1;
        for(AcoustoopticAlarmSlave slave : mDevList) {
            if (slave.ctrlAtpAlarm(cfg) == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    @Override
    public int ctrlAtpMode(byte mode) {
        int rs = -1;
        for(AcoustoopticAlarmSlave slave : mDevList) {
            if (slave.ctrlAtpMode(mode) == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    @Override
    public int ctrlAtpSound(boolean onoff) {
        int rs = -1;
        for(AcoustoopticAlarmSlave slave : mDevList) {
            if (slave.ctrlAtpSound(onoff) == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    @Override
    public int getIconRid() {
        return R.drawable.atal_dev_icon_group;
    }
}
