package com.galmevo.mul4.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mul4.data.ClibMcbMul4HourPoint;
import com.galmevo.mul4.data.ClibMcbMul4HourPointItem;
import com.galmevo.mul4.data.ClibMcbMul4Threshold;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the 4-in-1 detector under a Macbee
 * gateway. It measures temperature (°C), noise (dB), humidity (%) and CO2 (ppm) (start values in
 * mcbgw/sim/gateway.txt), keeps the last 24 hourly points of each, and keeps the alarm limits the
 * app sets (jniMutiDetectorSetThreshold: type 0 temperature / 2 humidity high and low, 1 noise /
 * 3 CO2 upper limit; a low above the high or a value out of the sensor's range is refused). Each
 * reading outside its limits alarms (1 high, 2 low), is recorded and pushed when it starts.
 */
@Implements(McbMul4Slave.class)
public class ShadowMcbMul4Slave {
    static final int EXT_MUL4 = 116;
    private static final int HOURS = 24;
    /** By type 0 temperature, 1 noise, 2 humidity, 3 CO2. */
    private static final String[] NAMES = {"temp", "noise", "humi", "co2"};
    private static final int[] DF_VALUES = {24, 40, 55, 600};
    private static final int[] RANGE_MIN = {-40, 10, 0, 0};
    private static final int[] RANGE_MAX = {85, 160, 100, 10000};
    private static final int[] DF_LOW = {10, 0, 20, 0};
    private static final int[] DF_HIGH = {35, 70, 80, 1500};
    /** History type (McbMul4HisRecdParser) and push (McbMul4AlarmHelper) of each type. */
    private static final int[] HIS_TYPE = {3, 2, 4, 1};
    private static final int[] PUSH_HIGH = {0x6F, 0x6D, 0x71, 0x6C};
    private static final int[] PUSH_LOW = {0x6E, 0x6D, 0x70, 0x6C};

    static {
        SimModel.addFiller(ShadowMcbMul4Slave::fill);
        SimSensors.addRule(EXT_MUL4, (dev, name, old, value) -> apply(dev));
    }

    /** The third argument is the upper limit, the fourth the lower one (0 for noise and CO2). */
    @Implementation
    protected static int jniMutiDetectorSetThreshold(int handle, int type, int minValue, int maxValue) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            int high = minValue;
            int low = maxValue;
            // noise and CO2 have only an upper limit, the lower one comes as 0
            boolean hasLow = type == McbMul4Info.JMDP_TEMP || type == McbMul4Info.JMDP_HUMI;
            if (type < 0 || type >= NAMES.length || high > RANGE_MAX[type]
                    || (hasLow ? low : high) < RANGE_MIN[type] || low > high) {
                return Clib.RS_INVALID_PARAM;
            }
            SimSensors.keep(dev, "thr." + type + ".high", high);
            SimSensors.keep(dev, "thr." + type + ".low", low);
            apply(dev);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static int value(SimDevice dev, int type) {
        return SimSensors.get(dev, NAMES[type], DF_VALUES[type]);
    }

    private static int high(SimDevice dev, int type) {
        return SimSensors.get(dev, "thr." + type + ".high", DF_HIGH[type]);
    }

    private static int low(SimDevice dev, int type) {
        return SimSensors.get(dev, "thr." + type + ".low", DF_LOW[type]);
    }

    /** 0 none, 1 above the upper limit, 2 below the lower one (noise and CO2 have no lower). */
    private static byte alarm(SimDevice dev, int type) {
        int value = value(dev, type);
        if (value > high(dev, type)) {
            return McbMul4Info.ALARM_HIGH;
        }
        boolean hasLow = type == McbMul4Info.JMDP_TEMP || type == McbMul4Info.JMDP_HUMI;
        return hasLow && value < low(dev, type) ? McbMul4Info.ALARM_LOW : McbMul4Info.ALARM_NA;
    }

    /** Records and pushes each alarm that starts. */
    private static void apply(SimDevice dev) {
        for (int type = 0; type < NAMES.length; type++) {
            byte alarm = alarm(dev, type);
            int last = SimSensors.get(dev, "alarm." + type, 0);
            SimSensors.keep(dev, "alarm." + type, alarm);
            if (alarm != McbMul4Info.ALARM_NA && alarm != last) {
                boolean high = alarm == McbMul4Info.ALARM_HIGH;
                // temperature and humidity records say which side: exType 2 high, 1 low
                SimSensors.record(dev, HIS_TYPE[type], value(dev, type), high ? 2 : 1, 0,
                        high ? PUSH_HIGH[type] : PUSH_LOW[type], value(dev, type));
            }
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbMul4Info) || !dev.isSlave()) {
            return false;
        }
        McbMul4Info info = (McbMul4Info) data;
        info.mValue = new ClibMcbMul4Value[NAMES.length];
        info.mThreshold = new ClibMcbMul4Threshold[NAMES.length];
        info.mHourPoint = new ClibMcbMul4HourPoint[NAMES.length];
        // hourly points from the last full hour back: the newest first
        int hour = SimSensors.now() / 3600 * 3600;
        for (int type = 0; type < NAMES.length; type++) {
            ClibMcbMul4Value value = new ClibMcbMul4Value();
            value.mType = type;
            value.mValid = true;
            value.mCurValue = value(dev, type);
            info.mValue[type] = value;

            ClibMcbMul4Threshold threshold = new ClibMcbMul4Threshold();
            threshold.mType = type;
            threshold.mValid = true;
            threshold.mThresholdMax = high(dev, type);
            threshold.mThresholdMin = low(dev, type);
            info.mThreshold[type] = threshold;

            ClibMcbMul4HourPoint points = new ClibMcbMul4HourPoint();
            points.mType = type;
            points.mValid = true;
            points.mNum = HOURS;
            points.mValue = new ClibMcbMul4HourPointItem[HOURS];
            for (int i = 0; i < HOURS; i++) {
                ClibMcbMul4HourPointItem item = new ClibMcbMul4HourPointItem();
                item.mTime = hour - i * 3600;
                // a daily swing around the current value, a tenth of it at most
                item.mValue = value.mCurValue - Math.abs(value.mCurValue) / 10 * ((i % 12) - 6) / 6;
                points.mValue[i] = item;
            }
            info.mHourPoint[type] = points;
        }
        info.mDetectTemp = alarm(dev, McbMul4Info.JMDP_TEMP);
        info.mDetectNoise = alarm(dev, McbMul4Info.JMDP_NOISE);
        info.mDetectHumi = alarm(dev, McbMul4Info.JMDP_HUMI);
        info.mDetectCo2 = alarm(dev, McbMul4Info.JMDP_CO2);
        return true;
    }
}
