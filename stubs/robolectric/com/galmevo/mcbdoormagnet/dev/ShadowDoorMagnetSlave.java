/*
 * The static block registers fill with the model. For each listed ext type it also registers
 * onMeasured as a sensor rule and gives action 2 to SimGateway as the arm action that batch
 * defence sets. jniCtrlAutoGuard keeps the auto-arm times in the device's readings map under
 * "auto.<type>.enable", ".start" and ".end". autoGuard reads them back from there, falling back to
 * its given start and end hours while a key is unset.
 */
package com.galmevo.mcbdoormagnet.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Stand-in for the native device library (Robolectric only): the door/window magnet under a
 * Macbee gateway. It reports its door ("door" 1 open, start value in mcbgw/sim/gateway.txt),
 * battery and armed state (set by the app through jniMacbeeSlaveCommCtrl action 2), keeps the
 * auto-arm/auto-disarm times (jniCtrlAutoGuard, hours 0..23) and records each opening and closing;
 * an opening while armed is pushed as an alarm (common alarm 11).
 */
@Implements(DoorMagnetSlave.class)
public class ShadowDoorMagnetSlave {
    static final int[] EXT_DOOR_MAGNET = {36, 43, 39, 67};
    private static final int ACT_GUARD = 2;
    private static final int HIS_DOOR = 0;
    private static final int COM_ALARM_OPEN_DOOR = 11;

    static {
        SimModel.addFiller(ShadowDoorMagnetSlave::fill);
        for (int ext : EXT_DOOR_MAGNET) {
            SimSensors.addRule(ext, ShadowDoorMagnetSlave::onMeasured);
            SimGateway.addGuard(ext, ACT_GUARD);
        }
    }

    @Implementation
    protected static int jniCtrlAutoGuard(int handle, String wrapName, ClibAutoGuard clibValue) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (clibValue == null || !hour(clibValue.mStartHour) || !hour(clibValue.mEndHour)
                    || (clibValue.mType != ClibAutoGuard.TYPE_GUARD_ON
                    && clibValue.mType != ClibAutoGuard.TYPE_GUARD_OFF)) {
                return Clib.RS_INVALID_PARAM;
            }
            String key = "auto." + clibValue.mType;
            Map<String, Integer> kept = SimSensors.readings(dev);
            kept.put(key + ".enable", clibValue.mEnable ? 1 : 0);
            kept.put(key + ".start", (int) clibValue.mStartHour);
            kept.put(key + ".end", (int) clibValue.mEndHour);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean hour(byte h) {
        return h >= 0 && h <= 23;
    }

    private static void onMeasured(SimDevice dev, String name, int old, int value) {
        if ("door".equals(name) && value != old) {
            boolean armed = SimSensors.commCtrl(dev, ACT_GUARD, 0) != 0;
            SimSensors.record(dev, HIS_DOOR, value != 0 ? 1 : 0, 0, 0,
                    armed && value != 0 ? COM_ALARM_OPEN_DOOR : -1, 1);
        }
    }

    private static ClibAutoGuard autoGuard(SimDevice dev, int type, int start, int end) {
        String key = "auto." + type;
        ClibAutoGuard guard = new ClibAutoGuard();
        guard.mType = (byte) type;
        guard.mEnable = SimSensors.get(dev, key + ".enable", 0) != 0;
        guard.mStartHour = (byte) SimSensors.get(dev, key + ".start", start);
        guard.mEndHour = (byte) SimSensors.get(dev, key + ".end", end);
        return guard;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof DoorMagnetInfo) || !dev.isSlave()) {
            return false;
        }
        DoorMagnetInfo info = (DoorMagnetInfo) data;
        ClibDoorMagnet magnet = new ClibDoorMagnet();
        magnet.mStatValid = true;
        magnet.mBattery = SimSensors.battery(dev);
        magnet.mBatteryWarn = magnet.mBattery <= 20;
        magnet.mDoorOpen = SimSensors.get(dev, "door", 0) != 0;
        magnet.mIsGuard = SimSensors.commCtrl(dev, ACT_GUARD, 0) != 0;
        info.mDoorMagnet = magnet;
        // armed at night, disarmed by day, until the user changes it
        info.mAutoGuardOn = autoGuard(dev, ClibAutoGuard.TYPE_GUARD_ON, 22, 6);
        info.mAutoGuardOff = autoGuard(dev, ClibAutoGuard.TYPE_GUARD_OFF, 6, 22);
        return true;
    }
}
