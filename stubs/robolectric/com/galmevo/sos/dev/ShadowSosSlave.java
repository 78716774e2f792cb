package com.galmevo.sos.dev;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sos.data.CLibSosState;
import com.galmevo.sos.data.SosInfo;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the SOS button under a Macbee
 * gateway. Pressed (SimSensors.measure(sn, "alarm", 1)), it alarms until the app stops it
 * (jniStopAlarm): once, or in continuous mode again every alarm period. Mode and period are the
 * settings the app sends through jniMacbeeSlaveCommCtrl (action 3 mode 1 once / 0 continuous,
 * action 2 period in 5 s units); start state (alarm, battery) from mcbgw/sim/gateway.txt.
 */
@Implements(SosSlave.class)
public class ShadowSosSlave {
    static final int EXT_SOS = 57;
    private static final int ACT_ALARM_PERIOD = 2;
    private static final int ACT_ALARM_MODE = 3;
    private static final int MODE_CONTINUOUS = 0;
    private static final int DF_PERIOD_UNITS = 6;
    /** History: type 0, value 1 alarm / 0 stopped; push: common alarm 14. */
    private static final int HIS_ALARM = 0;
    private static final int COM_ALARM_PUSH = 14;

    static {
        SimModel.addFiller(ShadowSosSlave::fill);
        SimSensors.addRule(EXT_SOS, ShadowSosSlave::onMeasured);
    }

    @Implementation
    protected static int jniStopAlarm(int devHandle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, devHandle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (SimSensors.get(dev, "alarm", 0) != 0) {
                SimSensors.keep(dev, "alarm", 0);
                SimSensors.record(dev, HIS_ALARM, 0, 0, 0, -1, 0);
            }
            model.post(Clib.UE_INFO_MODIFY, devHandle, 0);
            return Clib.RS_OK;
        }
    }

    private static void onMeasured(SimDevice dev, String name, int old, int value) {
        if ("alarm".equals(name) && value != 0 && old == 0) {
            alarm(dev.mSn);
        }
    }

    /** One alarm; in continuous mode the next comes a period later while the button alarms. */
    private static void alarm(final long sn) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.bySn(sn);
            if (SimSensors.get(dev, "alarm", 0) == 0) {
                return;
            }
            SimSensors.record(dev, HIS_ALARM, 1, 0, 0, COM_ALARM_PUSH, 1);
            if (SimSensors.commCtrl(dev, ACT_ALARM_MODE, MODE_CONTINUOUS) == MODE_CONTINUOUS) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> alarm(sn), period(dev) * 1000L);
            }
        }
    }

    /** The alarm period in seconds. */
    private static int period(SimDevice dev) {
        return SimSensors.commCtrl(dev, ACT_ALARM_PERIOD, DF_PERIOD_UNITS) * 5;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof SosInfo) || !dev.isSlave()) {
            return false;
        }
        SosInfo info = (SosInfo) data;
        info.mState = new CLibSosState();
        info.mState.mIsAlarm = SimSensors.get(dev, "alarm", 0) != 0;
        info.mState.mBattery = SimSensors.battery(dev);
        info.mState.mAlarmMode = (byte) SimSensors.commCtrl(dev, ACT_ALARM_MODE, MODE_CONTINUOUS);
        if (info.mAlarmTime == null) {
            info.mAlarmTime = new ClibMcbDetectorAlarmTime();
        }
        info.mAlarmTime.mTimeInterval = period(dev);
        return true;
    }
}
