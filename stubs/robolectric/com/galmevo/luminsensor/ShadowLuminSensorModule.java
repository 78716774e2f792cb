package com.galmevo.luminsensor;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.luminsensor.data.ClibLuminSensor;
import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the illuminance sensor under a
 * Macbee gateway. It measures "lux" (start value in mcbgw/sim/gateway.txt, 300 lx if none) and
 * reports it with its light level 0 (dark) to 10 (bright sunlight) and its battery.
 */
@Implements(LuminSensorModule.class)
public class ShadowLuminSensorModule {
    /** Lowest illuminance (lx) of each level 1 to 10. */
    private static final int[] LEVEL_LUX = {1, 5, 10, 50, 100, 300, 500, 1000, 5000, 10000};

    static {
        SimModel.addFiller(ShadowLuminSensorModule::fill);
    }

    @Implementation
    protected static int jniInitModule() {
        return 0;
    }

    /** Level 0 to 10 of an illuminance. */
    static int level(int lux) {
        int level = 0;
        while (level < LEVEL_LUX.length && lux >= LEVEL_LUX[level]) {
            level++;
        }
        return level;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof LuminSensorInfo) || !dev.isSlave()) {
            return false;
        }
        int lux = Math.max(0, Math.min(0xFFFF, SimSensors.get(dev, "lux", 300)));
        ClibLuminSensor sensor = new ClibLuminSensor();
        sensor.mLightValue = (short) lux;
        sensor.mLightLevel = (byte) level(lux);
        sensor.mBattery = SimSensors.battery(dev);
        ((LuminSensorInfo) data).mLuminSensor = sensor;
        return true;
    }
}
