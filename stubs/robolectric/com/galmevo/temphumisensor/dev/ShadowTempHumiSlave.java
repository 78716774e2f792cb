package com.galmevo.temphumisensor.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.data.ClibTempHumi;
import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Stand-in for the native device library (Robolectric only): the temperature/humidity sensor under
 * a Macbee gateway. It measures "temp" (0.1 °C) and "humi" (%), start values in
 * mcbgw/sim/gateway.txt, and keeps a point every 2 hours for the chart (the last 12). It keeps
 * the alarm range the app configures (jniConfigAlarmRange; a minimum not below its maximum, a
 * period outside 1..65535 min or a humidity outside 0..100 % is refused) and applies it: when a
 * reading leaves an enabled range it pushes the matching alarm (0x10..0x17).
 */
@Implements(TempHumiSlave.class)
public class ShadowTempHumiSlave {
    static final int EXT_TEMP_HUMI = 41;
    private static final int CHART_POINTS = 12;
    // alarm codes of TempHumiHelper
    private static final int LOW_TEMP = 0x10;
    private static final int HIGH_TEMP = 0x11;
    private static final int LOW_HUMI = 0x12;
    private static final int HIGH_HUMI = 0x15;

    static {
        SimModel.addFiller(ShadowTempHumiSlave::fill);
        SimSensors.addRule(EXT_TEMP_HUMI, (dev, name, old, value) -> apply(dev));
    }

    @Implementation
    protected static int jniConfigAlarmRange(int dHandle, String alarmRange, ClibAlarmRange config) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, dHandle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (config == null || !config.isAlarmPeriodValid()
                    || crossed(config.mAlarmTempEnable, config.mAlarmTempMin, config.mAlarmTempMax)
                    || crossed(config.mAlarmHumiEnable, config.mAlarmHumiMin, config.mAlarmHumiMax)
                    || !humidity(config.mAlarmHumiMin) || !humidity(config.mAlarmHumiMax)) {
                return Clib.RS_INVALID_PARAM;
            }
            Map<String, Integer> kept = SimSensors.readings(dev);
            kept.put("range.period", config.mAlarmPeriod);
            kept.put("range.temp.enable", config.mAlarmTempEnable ? 1 : 0);
            kept.put("range.temp.min", (int) config.mAlarmTempMin);
            kept.put("range.temp.max", (int) config.mAlarmTempMax);
            kept.put("range.humi.enable", config.mAlarmHumiEnable ? 1 : 0);
            kept.put("range.humi.min", (int) config.mAlarmHumiMin);
            kept.put("range.humi.max", (int) config.mAlarmHumiMax);
            apply(dev);
            model.post(Clib.UE_INFO_MODIFY, dHandle, 0);
            return Clib.RS_OK;
        }
    }

    /** The app asks for the chart points now: the sensor sends its data again. */
    @Implementation
    protected static int jniQueryChartData(int dHandle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, dHandle, rc);
            if (dev != null) {
                model.post(Clib.UE_INFO_MODIFY, dHandle, 0);
            }
            return rc[0];
        }
    }

    private static boolean crossed(boolean enable, byte min, byte max) {
        return enable && min != ClibAlarmRange.THRESHOLD_NOT_SET
                && max != ClibAlarmRange.THRESHOLD_NOT_SET && min >= max;
    }

    private static boolean humidity(byte value) {
        return value == ClibAlarmRange.THRESHOLD_NOT_SET || (value >= 0 && value <= 100);
    }

    private static ClibAlarmRange range(SimDevice dev) {
        ClibAlarmRange range = new ClibAlarmRange();
        range.mAlarmPeriod = SimSensors.get(dev, "range.period", 5);
        range.mAlarmTempEnable = SimSensors.get(dev, "range.temp.enable", 0) != 0;
        range.mAlarmTempMin = (byte) SimSensors.get(dev, "range.temp.min", 10);
        range.mAlarmTempMax = (byte) SimSensors.get(dev, "range.temp.max", 35);
        range.mAlarmHumiEnable = SimSensors.get(dev, "range.humi.enable", 0) != 0;
        range.mAlarmHumiMin = (byte) SimSensors.get(dev, "range.humi.min", 20);
        range.mAlarmHumiMax = (byte) SimSensors.get(dev, "range.humi.max", 80);
        return range;
    }

    /** Pushes the alarm of the readings against the range when it changes to another alarm. */
    private static void apply(SimDevice dev) {
        ClibAlarmRange range = range(dev);
        int temp = Math.round(SimSensors.get(dev, "temp", 245) / 10f);
        int humi = SimSensors.get(dev, "humi", 55);
        int tempAlarm = 0;
        if (range.mAlarmTempEnable && range.hasSetTempMin() && temp < range.mAlarmTempMin) {
            tempAlarm = LOW_TEMP;
        } else if (range.mAlarmTempEnable && range.hasSetTempMax() && temp > range.mAlarmTempMax) {
            tempAlarm = HIGH_TEMP;
        }
        int humiAlarm = 0;
        if (range.mAlarmHumiEnable && range.hasSetHumiMin() && humi < range.mAlarmHumiMin) {
            humiAlarm = LOW_HUMI;
        } else if (range.mAlarmHumiEnable && range.hasSetHumiMax() && humi > range.mAlarmHumiMax) {
            humiAlarm = HIGH_HUMI;
        }
        int code;
        if (humiAlarm == 0) {
            code = tempAlarm;
        } else if (tempAlarm == 0) {
            code = humiAlarm;
        } else {
            // both: low/high humidity with low/high temperature, 0x13/0x14 and 0x16/0x17
            code = humiAlarm + 1 + (tempAlarm - LOW_TEMP);
        }
        int last = SimSensors.get(dev, "range.alarm", 0);
        SimSensors.keep(dev, "range.alarm", code);
        if (code != 0 && code != last) {
            SimSensors.record(dev, code, 1, 0, 0, code, 1);
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof TempHumiInfo) || !dev.isSlave()) {
            return false;
        }
        TempHumiInfo info = (TempHumiInfo) data;
        int temp10 = SimSensors.get(dev, "temp", 245);
        int humi = SimSensors.get(dev, "humi", 55);
        ClibTempHumi th = new ClibTempHumi();
        th.mSupportTemp100 = true;
        th.mCurrentTemp100 = (short) (temp10 * 10);
        th.mCurrentTemp = (byte) Math.round(temp10 / 10f);
        th.mCurrentHumi = (byte) humi;
        th.mBattery = SimSensors.battery(dev);
        th.mIsLowBatteryWarn = true;
        th.mHisDataValid = true;
        // point 0 is now, point i 2*i hours ago: the day was cooler and damper at night
        th.mChartDatas = new ClibChartData[CHART_POINTS];
        for (int i = 0; i < CHART_POINTS; i++) {
            ClibChartData point = new ClibChartData();
            point.mTemp = (byte) (th.mCurrentTemp - (i % 6));
            point.mHumi = (byte) Math.min(100, humi + (i % 6) * 2);
            th.mChartDatas[i] = point;
        }
        info.mTempHumi = th;
        info.mSupportAlarmRange = true;
        info.mAlarmRange = range(dev);
        return true;
    }
}
