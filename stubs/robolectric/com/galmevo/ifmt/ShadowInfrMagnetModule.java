package com.galmevo.ifmt;

import com.galmevo.gassensor.sim.SimDetection;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the infrared + magnet door sensor
 * under a Macbee gateway (ext 109). It reports its door ("door" 1 open, start value in
 * mcbgw/sim/gateway.txt), battery, armed state and report interval (jniMacbeeSlaveCommCtrl action
 * 1 arm 1/0, action 2 interval in 5 s units). Door changes are recorded (type 4, an opening while
 * armed pushed as alarm 11); detections while armed are counted as SimDetection says (type 0).
 */
@Implements(InfrMagnetModule.class)
public class ShadowInfrMagnetModule {
    static final int EXT_INFR_MAGNET = 109;
    private static final int ACT_DEFENSE = 1;
    private static final int ACT_REPORT_FREQ = 2;
    private static final int DF_FREQ_UNITS = 2;
    private static final int HIS_BODY = 0;
    private static final int HIS_MAGNET = 4;
    private static final int COM_ALARM_BODY = 14;
    private static final int COM_ALARM_OPEN_DOOR = 11;

    static {
        SimModel.addFiller(ShadowInfrMagnetModule::fill);
        SimGateway.addGuard(EXT_INFR_MAGNET, ACT_DEFENSE);
        SimSensors.addRule(EXT_INFR_MAGNET, (dev, name, old, value) -> {
            if ("detect".equals(name) && value != 0) {
                SimDetection.detect(dev, armed(dev), interval(dev), HIS_BODY, 1, COM_ALARM_BODY);
            } else if ("door".equals(name) && value != old) {
                SimSensors.record(dev, HIS_MAGNET, value != 0 ? 1 : 0, 0, 0,
                        armed(dev) && value != 0 ? COM_ALARM_OPEN_DOOR : -1, 1);
            }
        });
    }

    @Implementation
    protected static int jniInitModule() {
        return 0;
    }

    private static boolean armed(SimDevice dev) {
        return SimSensors.commCtrl(dev, ACT_DEFENSE, 0) != 0;
    }

    /** Report interval in seconds. */
    private static int interval(SimDevice dev) {
        return SimSensors.commCtrl(dev, ACT_REPORT_FREQ, DF_FREQ_UNITS) * 5;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof InfrMagnetInfo) || !dev.isSlave()) {
            return false;
        }
        ClibInfrMagnet magnet = new ClibInfrMagnet();
        magnet.mIsDefence = armed(dev);
        magnet.mIsDoorOpen = SimSensors.get(dev, "door", 0) != 0;
        magnet.mBattery = SimSensors.battery(dev);
        magnet.mReportFreq = interval(dev);
        ((InfrMagnetInfo) data).mInfrMagnet = magnet;
        return true;
    }
}
