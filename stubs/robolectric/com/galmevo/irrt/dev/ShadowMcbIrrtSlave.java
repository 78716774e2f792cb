package com.galmevo.irrt.dev;

import com.galmevo.irrt.SimIr;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the IR air-conditioner commands of the
 * gateway IR remote (also used by the BLD repeater), over com.galmevo.irrt.SimIr, which also
 * fills McbIrrtInfo.
 */
@Implements(McbIrrtSlave.class)
public class ShadowMcbIrrtSlave {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof McbIrrtInfo)) {
                    return false;
                }
                McbIrrtInfo info = (McbIrrtInfo) data;
                SimIr.Ac ac = SimIr.ac(dev);
                info.mNormalStat = new ClibIrrtNormalState();
                // the IR state is known; no code yet is id 0
                info.mNormalStat.mIrValid = true;
                info.mNormalStat.mIrId = (short) ac.mMatched;
                info.mWorkStat = new ClibIrrtWorkState();
                info.mWorkStat.setOnoff(ac.mOn);
                info.mWorkStat.setMode((byte) ac.mMode);
                info.mWorkStat.setTemp((byte) ac.mTemp);
                info.mWorkStat.setWind((byte) ac.mWind);
                info.mWorkStat.setWindDirect((byte) ac.mSwing);
                return true;
            }
        });
    }

    @Implementation
    protected static int jniMcbIrrtCtrlPower(int handle, boolean onoff) {
        return SimIr.ctrlAc(handle, SimIr.AC_POWER, onoff ? 1 : 0);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlMode(int handle, byte mode) {
        return SimIr.ctrlAc(handle, SimIr.AC_MODE, mode);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlTemp(int handle, byte temp) {
        return SimIr.ctrlAc(handle, SimIr.AC_TEMP, temp);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlWind(int handle, byte wind) {
        return SimIr.ctrlAc(handle, SimIr.AC_WIND, wind);
    }

    @Implementation
    protected static int jniMcbIrrtCtrlDirect(int handle, byte windDirect) {
        return SimIr.ctrlAc(handle, SimIr.AC_SWING, windDirect);
    }
}
