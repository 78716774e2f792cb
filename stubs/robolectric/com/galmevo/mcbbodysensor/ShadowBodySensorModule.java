package com.galmevo.mcbbodysensor;

import com.galmevo.gassensor.sim.SimDetection;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.data.ClibBodySensor;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the PIR body sensors under a Macbee
 * gateway (ext 40, S6 108). They report their armed state and report interval (set by the app
 * through jniMacbeeSlaveCommCtrl: action 1 arm 1/0, action 2 interval in 5 s units), battery and
 * how often they detected someone while armed (see SimDetection; history type 0, alarm 14).
 */
@Implements(BodySensorModule.class)
public class ShadowBodySensorModule {
    static final int[] EXT_BODY = {40, 108};
    private static final int ACT_GUARD = 1;
    private static final int ACT_INTERVAL = 2;
    private static final int DF_INTERVAL_UNITS = 6;
    private static final int HIS_DETECT = 0;
    private static final int COM_ALARM_PUSH = 14;

    static {
        SimModel.addFiller(ShadowBodySensorModule::fill);
        for (int ext : EXT_BODY) {
            SimGateway.addGuard(ext, ACT_GUARD);
            SimSensors.addRule(ext, (dev, name, old, value) -> {
                if ("detect".equals(name) && value != 0) {
                    SimDetection.detect(dev, armed(dev), interval(dev), HIS_DETECT, 1, COM_ALARM_PUSH);
                }
            });
        }
    }

    @Implementation
    protected static int jniInitModule() {
        return 0;
    }

    private static boolean armed(SimDevice dev) {
        return SimSensors.commCtrl(dev, ACT_GUARD, 0) != 0;
    }

    /** Report interval in seconds. */
    private static int interval(SimDevice dev) {
        return SimSensors.commCtrl(dev, ACT_INTERVAL, DF_INTERVAL_UNITS) * 5;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof BodySensorInfo) || !dev.isSlave()) {
            return false;
        }
        BodySensorInfo info = (BodySensorInfo) data;
        info.mSensor = new ClibBodySensor();
        info.mSensor.mGuardEnable = armed(dev);
        info.mSensor.mBattary = SimSensors.battery(dev);
        info.mSensor.mDetectedCount = SimSensors.get(dev, "count", 0);
        info.mAlarmTime = new ClibMcbDetectorAlarmTime();
        info.mAlarmTime.mTimeInterval = interval(dev);
        return true;
    }
}
