package com.galmevo.hmsensor.dev;

import com.galmevo.history.SimHistory;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the alarm detectors under a Macbee
 * gateway (gas, smoke, CO, water, SOS). Each keeps its alarm, battery (start values from
 * mcbgw/sim/gateway.txt) and alarm pause, and fills them into HmSensorInfo; jniSetAlarmTime
 * pauses the alarm for some seconds (0 cancels the pause). Its gateway records an alarm in the
 * detector's history (type 0, value 1) when it is first heard alarming.
 */
@Implements(HmSensorSlave.class)
public class ShadowHmSensorSlave {
    /** Action of jniSetAlarmTime that pauses the alarm. */
    private static final byte ACTION_PAUSE = 1;
    private static final int HIS_ALARM = 0;

    static {
        SimModel.addFiller(ShadowHmSensorSlave::fill);
    }

    /** State of one detector. */
    static class Detector {
        boolean mAlarm;
        byte mBattery = 100;
        /** UTC seconds until which the alarm is paused. */
        long mPauseEnd;
        /** Its alarm is in its history. */
        boolean mAlarmRecorded;
    }

    static Detector detector(final SimDevice dev) {
        return dev.state("hmsensor", () -> {
            Detector detector = new Detector();
            detector.mAlarm = SimGateway.hasSetting(dev.mSn, "alarm");
            String battery = SimGateway.setting(dev.mSn, "battery=");
            if (battery != null) {
                detector.mBattery = Byte.parseByte(battery);
            }
            return detector;
        });
    }

    @Implementation
    protected static int jniSetAlarmTime(int handle, byte val, int timeStamp) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !dev.isSlave() || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (val != ACTION_PAUSE || timeStamp < 0) {
                return Clib.RS_INVALID_PARAM;
            }
            detector(dev).mPauseEnd = timeStamp == 0 ? 0 : nowUtc() + timeStamp;
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof HmSensorInfo) || !dev.isSlave()) {
            return false;
        }
        Detector detector = detector(dev);
        if (detector.mAlarm && !detector.mAlarmRecorded) {
            detector.mAlarmRecorded = true;
            SimHistory.add(dev, HIS_ALARM, 1, 0, 0);
        }
        HmSensorInfo info = (HmSensorInfo) data;
        info.mSensor = new CLibHmSensor();
        info.mSensor.mIsAlarm = detector.mAlarm;
        info.mSensor.mIsPauseAlarm = nowUtc() < detector.mPauseEnd;
        info.mSensor.mBattery = detector.mBattery;
        info.mAlarmTime = new ClibMcbDetectorAlarmTime();
        info.mAlarmTime.mStartTimeStamp = (int) detector.mPauseEnd;
        return true;
    }

    private static long nowUtc() {
        return System.currentTimeMillis() / 1000;
    }
}
