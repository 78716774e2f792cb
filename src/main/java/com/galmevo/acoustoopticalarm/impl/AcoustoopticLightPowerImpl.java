/*
 * Exposes the device light's on/off state through the shared power interface. setPower reads the
 * slave's light status, changes its power flag and sends it with command code 13. setPower returns
 * -1 and getPower returns false when the slave or its status is missing.
 */
package com.galmevo.acoustoopticalarm.impl;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.comm.light.impl.LightPowerInterface;

public class AcoustoopticLightPowerImpl implements LightPowerInterface {
    private AcoustoopticAlarmSlave mSlave;

    public AcoustoopticLightPowerImpl(AcoustoopticAlarmSlave dev) {
        mSlave = dev;
    }

    @Override
    public int setPower(boolean on) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (null == atpStat) {
            return -1;
        }
        // Only the power flag is changed, and the whole status object is then sent with its other
        // fields as read.
        atpStat.setPower(on);
        return mSlave.ctrlAtpLight((byte) 13, atpStat);
    }

    @Override
    public boolean getPower() {
        if (mSlave == null) {
            return false;
        }
        boolean bOn = false;
        CLibAtpLightStat atpStat = mSlave.getLightStat();
        if (null != atpStat) {
            bOn = atpStat.getPower();
        }
        return bOn;
    }
}
