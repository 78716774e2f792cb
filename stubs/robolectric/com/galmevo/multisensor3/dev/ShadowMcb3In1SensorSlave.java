package com.galmevo.multisensor3.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the 3-in-1 detector (gas, smoke, CO)
 * under a Macbee gateway. Its readings "gas", "smoke", "co" (1 detected) and "fault" (bits 1 gas,
 * 2 smoke, 4 CO) start from mcbgw/sim/gateway.txt. A new detection or fault is recorded (typed
 * history, types 1..6, item type 1..3 per gas), pushed (alarms 100..102, faults 104..106) and sets
 * the siren ringing until the app mutes it (jniStopAlarm).
 */
@Implements(Mcb3In1SensorSlave.class)
public class ShadowMcb3In1SensorSlave {
    static final int EXT_3IN1 = 115;
    private static final String[] GASES = {"gas", "smoke", "co"};
    private static final int COM_ALARM_GAS = 100;
    private static final int COM_FAULT_GAS = 104;

    static {
        SimModel.addFiller(ShadowMcb3In1SensorSlave::fill);
        SimSensors.addRule(EXT_3IN1, ShadowMcb3In1SensorSlave::onMeasured);
    }

    @Implementation
    protected static int jniStopAlarm(int hdl) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, hdl, rc);
            if (dev == null) {
                return rc[0];
            }
            SimSensors.keep(dev, "ring", 0);
            model.post(Clib.UE_INFO_MODIFY, hdl, 0);
            return Clib.RS_OK;
        }
    }

    private static void onMeasured(SimDevice dev, String name, int old, int value) {
        for (int i = 0; i < GASES.length; i++) {
            if (GASES[i].equals(name) && value != 0 && old == 0) {
                // alarm types 1..3: gas, smoke, CO
                SimSensors.record(dev, i + 1, 1, 0, 0, COM_ALARM_GAS + i, 1).mItemType = i + 1;
                SimSensors.keep(dev, "ring", 1);
            }
            int bit = 1 << i;
            if ("fault".equals(name) && (value & bit) != 0 && (old & bit) == 0) {
                // fault types 4..6
                SimSensors.record(dev, i + 4, 1, 0, 0, COM_FAULT_GAS + i, 1).mItemType = i + 1;
            }
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof Mcb3In1SensorInfo) || !dev.isSlave()) {
            return false;
        }
        Clib3In1Sensor sensor = new Clib3In1Sensor();
        sensor.mDetectGas = SimSensors.get(dev, "gas", 0) != 0;
        sensor.mDetectSmoke = SimSensors.get(dev, "smoke", 0) != 0;
        sensor.mDetectCo = SimSensors.get(dev, "co", 0) != 0;
        int fault = SimSensors.get(dev, "fault", 0);
        sensor.mGasDetectorFault = (fault & 1) != 0;
        sensor.mSmokeDetectorFault = (fault & 2) != 0;
        sensor.mCoDetectorFault = (fault & 4) != 0;
        // a detector that starts alarming rings until muted
        sensor.isBibi = SimSensors.get(dev, "ring", sensor.isAlarm() ? 1 : 0) != 0;
        ((Mcb3In1SensorInfo) data).m3In1Sensor = sensor;
        return true;
    }
}
