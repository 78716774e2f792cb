/*
 * Groups all three-in-one sensor slaves under one branch id. stopAlarm sends a stop to every
 * member and reports whether any of them succeeded. getSensorInfo returns the readings of the
 * group's prime device, or null when there is none.
 */
package com.galmevo.multisensor3.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.data.Clib3In1Sensor;

/**
 * desc   : 3合1传感器家族
 */
public class Mcb3In1BranchDev extends BranchDev<Mcb3In1SensorSlave> implements IMulSensor3Ctrl {
    /**
     * This is the id that run() registers and that bound slaves return from branchId().
     */
    public static final String sBranchId = "branch.Mcb3In1Slave";
    @Override
    public int getIconRid() {
        return R.drawable.mul3_group_dev_icon;
    }

    @Override
    public boolean stopAlarm() {
        boolean stop = false;
        // There is no early exit, so every slave gets the stop request even after one has
        // succeeded.
        for (Mcb3In1SensorSlave slave : mDevList) {
            if (slave.stopAlarm()) {
                stop = true;
            }
        }
        return stop;
    }

    @Override
    public Clib3In1Sensor getSensorInfo() {
        Mcb3In1SensorSlave slave = getPrimeDev();
        return null == slave ? null : slave.getSensorInfo();
    }
}
