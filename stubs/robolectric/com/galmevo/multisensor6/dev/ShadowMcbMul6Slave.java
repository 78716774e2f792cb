/*
 * Simulates the 6-in-1 sensor's native calls over the shared SimModel. Each call locks the model,
 * finds a reachable device and checks the action and value. A valid setting is kept under
 * "act.<code>", after which apply records and pushes each alarm only on its rising edge. Sensor
 * rules rerun apply after every new reading. The filler builds McbMul6Info from the kept keys and
 * from the simulated air conditioner.
 */
package com.galmevo.multisensor6.dev;

import com.galmevo.gassensor.sim.SimDetection;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.SimHistory;
import com.galmevo.irrt.SimIr;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.multisensor6.data.McbMul6IrStat;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the 6-in-1 environment sensor under
 * a Macbee gateway. It measures PM2.5 (µg/m³), CO2 (ppm), formaldehyde and TVOC (mg/m³ * 1000),
 * noise (dB), temperature, humidity and the outdoor temperature (tenths), light (lx), and detects
 * gas, smoke, CO, water and shock (1) and people passing (SimDetection); start values in
 * mcbgw/sim/gateway.txt. It keeps what the app sets through jniMul6CtrlSimple (alarm switches,
 * thresholds in the sensor's range, body arming and report interval, night light mode) and
 * applies it: a reading that reaches its enabled threshold, or a detection with its alarm on,
 * alarms, is recorded (typed history) and pushed when it starts. jniSetAlarmTime pauses the
 * alarms for some seconds (0 cancels). Its IR blaster reports the air conditioner in front of it
 * (com.galmevo.irrt.SimIr, row in irrt/sim/appliances.txt), which the IR commands change.
 */
@Implements(McbMul6Slave.class)
public class ShadowMcbMul6Slave {
    static final int EXT_MUL6 = 125;
    private static final int ACT_REPORT_FREQ = 0xca;
    private static final int ACT_BODY_DEFENSE = 0xc9;
    private static final int ACT_LED_MODE = 0xc8;
    private static final int ACT_UPDATE_WEATHER = 0xd8;
    private static final int ACT_PAUSE = 1;
    private static final int HIS_INDUCTION = 1;
    private static final int HC_BODY = 1;
    private static final int PUSH_INDUCTION = 0x09;
    /** All sensors supported: PM2.5, TVOC, CH2O, CO2, noise, dangerous gases. */
    private static final byte SUPPORT_ALL = 0x3f;

    /** One alarm of the sensor: its reading, switch and threshold actions, record and push. */
    private static final class Alarm {
        final String mName;
        final int mSwitch;
        final int mThr;
        final int mThrMin;
        final int mThrMax;
        final int mDfThr;
        final int mHisType;
        final int mHisItem;
        final int mPush;

        Alarm(String name, int onOff, int thr, int thrMin, int thrMax, int dfThr, int hisType,
              int hisItem, int push) {
            mName = name;
            mSwitch = onOff;
            mThr = thr;
            mThrMin = thrMin;
            mThrMax = thrMax;
            mDfThr = dfThr;
            mHisType = hisType;
            mHisItem = hisItem;
            mPush = push;
        }

        boolean on(SimDevice dev) {
            return SimSensors.get(dev, "act." + mSwitch, 1) != 0;
        }

        int threshold(SimDevice dev) {
            // A detection without a threshold action alarms at any reading of 1 or more.
            return mThr == 0 ? 1 : SimSensors.get(dev, "act." + mThr, mDfThr);
        }

        boolean alarming(SimDevice dev) {
            return on(dev) && SimSensors.get(dev, mName, 0) >= threshold(dev);
        }
    }

    // thresholds: the wheels' ranges, a step below for values the app rounds down when scaling
    private static final Alarm WATER = new Alarm("water", 0xcb, 0, 0, 0, 0, 3, 0x03, 0x0b);
    private static final Alarm SHOCK = new Alarm("shock", 0xcc, 0, 0, 0, 0, 2, 0x04, 0x0c);
    private static final Alarm NOISE = new Alarm("noise", 0xcd, 0xda, 29, 130, 80, 0xa, 0x10, 0x11);
    private static final Alarm CH2O = new Alarm("ch2o", 0xce, 0xcf, 9, 200, 80, 4, 0x06, 0x0d);
    private static final Alarm CO2 = new Alarm("co2", 0xd0, 0xd1, 349, 4000, 1500, 6, 0x0a, 0x0f);
    private static final Alarm TVOC = new Alarm("tvoc", 0xd2, 0xd3, 199, 10000, 600, 7, 0x0c, 0x10);
    private static final Alarm PM25 = new Alarm("pm25", 0xd4, 0xd5, 9, 300, 75, 5, 0x08, 0x0e);
    private static final Alarm SMOKE = new Alarm("smoke", 0xd6, 0, 0, 0, 0, 8, 0x0d, 0x14);
    private static final Alarm GAS = new Alarm("gas", 0xd7, 0, 0, 0, 0, 9, 0x0e, 0x13);
    private static final Alarm CO = new Alarm("co", 0xd9, 0, 0, 0, 0, 0xb, 0x11, 0x15);
    private static final Alarm[] ALARMS = {WATER, SHOCK, NOISE, CH2O, CO2, TVOC, PM25, SMOKE, GAS, CO};

    static {
        SimModel.addFiller(ShadowMcbMul6Slave::fill);
        SimSensors.addRule(EXT_MUL6, (dev, name, old, value) -> {
            if ("detect".equals(name) && value != 0) {
                SimHistory.Rec rec = SimDetection.detect(dev,
                        SimSensors.get(dev, "act." + ACT_BODY_DEFENSE, 0) != 0, interval(dev),
                        HIS_INDUCTION, 1, PUSH_INDUCTION);
                if (rec != null) {
                    rec.mItemType = HC_BODY;
                }
            }
            apply(dev);
        });
    }

    @Implementation
    protected static int jniMul6CtrlSimple(int handle, byte action, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            int act = action & 0xff;
            // In this stub the weather update changes no data and only posts UE_INFO_MODIFY.
            if (act == ACT_UPDATE_WEATHER) {
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
                return Clib.RS_OK;
            }
            if (!valid(act, value)) {
                return Clib.RS_INVALID_PARAM;
            }
            SimSensors.keep(dev, "act." + act, value);
            apply(dev);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniSetAlarmTime(int handle, byte action, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (action != ACT_PAUSE || value < 0) {
                return Clib.RS_INVALID_PARAM;
            }
            // Only the end time is kept; apply does not consult it, so readings still record and
            // push alarms during a pause.
            SimSensors.keep(dev, "pause.end", value == 0 ? 0 : SimSensors.now() + value);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean valid(int act, int value) {
        for (Alarm alarm : ALARMS) {
            if (act == alarm.mSwitch) {
                return value == 0 || value == 1;
            }
            if (act == alarm.mThr) {
                return value >= alarm.mThrMin && value <= alarm.mThrMax;
            }
        }
        switch (act) {
            case ACT_BODY_DEFENSE:
                return value == 0 || value == 1;
            case ACT_REPORT_FREQ:
                return value >= 5 && value <= 15 * 60;
            case ACT_LED_MODE:
                return value >= 0 && value <= 2;
            default:
                return false;
        }
    }

    /** Body report interval in seconds. */
    private static int interval(SimDevice dev) {
        return SimSensors.get(dev, "act." + ACT_REPORT_FREQ, 30);
    }

    /** Records and pushes each alarm that starts. */
    private static void apply(SimDevice dev) {
        for (Alarm alarm : ALARMS) {
            boolean now = alarm.alarming(dev);
            boolean was = SimSensors.get(dev, "alarm." + alarm.mName, 0) != 0;
            SimSensors.keep(dev, "alarm." + alarm.mName, now ? 1 : 0);
            if (now && !was) {
                SimSensors.record(dev, alarm.mHisType, SimSensors.get(dev, alarm.mName, 0), 0, 0,
                        alarm.mPush, 1).mItemType = alarm.mHisItem;
            }
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbMul6Info) || !dev.isSlave()) {
            return false;
        }
        McbMul6Info info = (McbMul6Info) data;
        McbMul6Stat stat = new McbMul6Stat();
        // Every sensor is reported as supported, whatever the device.
        stat.mSupportFlag = SUPPORT_ALL;
        stat.mBattery = SimSensors.battery(dev);
        stat.mTemp = (short) SimSensors.get(dev, "temp", 245);
        stat.mHumi = (short) SimSensors.get(dev, "humi", 550);
        stat.mOutTemp = (short) SimSensors.get(dev, "outtemp", 200);
        stat.mLightDetector = (short) SimSensors.get(dev, "light", 400);
        stat.mLightLedMode = (byte) SimSensors.get(dev, "act." + ACT_LED_MODE, 0);
        stat.mBodyDefence = SimSensors.get(dev, "act." + ACT_BODY_DEFENSE, 0) != 0;
        stat.mBodyReportFreq = interval(dev);
        stat.mBodyDetectorNum = SimSensors.get(dev, "count", 0);
        stat.mAQI = (short) SimSensors.get(dev, "pm25", 35);
        stat.mWaterAlarmOnOff = WATER.on(dev);
        stat.mWaterIsAlarm = WATER.alarming(dev);
        stat.mShockAlarmOnOff = SHOCK.on(dev);
        stat.mShockIsAlarm = SHOCK.alarming(dev);
        stat.mSmokeAlarmOnOff = SMOKE.on(dev);
        stat.mSmokeIsAlarm = SMOKE.alarming(dev);
        stat.mGasAlarmOnOff = GAS.on(dev);
        stat.mGasIsAlarm = GAS.alarming(dev);
        stat.mCoAlarmOnOff = CO.on(dev);
        stat.mCoIsAlarm = CO.alarming(dev);
        stat.mNoiseAlarmOnOff = NOISE.on(dev);
        stat.mNoiseIsAlarm = NOISE.alarming(dev);
        stat.mNoiseValue = SimSensors.get(dev, "noise", 40);
        stat.mNoiseThreshold = NOISE.threshold(dev);
        stat.mCh2oAlarmOnOff = CH2O.on(dev);
        stat.mCh2oIsAlarm = CH2O.alarming(dev);
        stat.mCh2oValue = SimSensors.get(dev, "ch2o", 30);
        stat.mCh2oThreshold = CH2O.threshold(dev);
        stat.mCo2AlarmOnOff = CO2.on(dev);
        stat.mCo2IsAlarm = CO2.alarming(dev);
        stat.mCo2Value = SimSensors.get(dev, "co2", 600);
        stat.mCo2Threshold = CO2.threshold(dev);
        stat.mTvocAlarmOnOff = TVOC.on(dev);
        stat.mTvocIsAlarm = TVOC.alarming(dev);
        stat.mTvocValue = SimSensors.get(dev, "tvoc", 300);
        stat.mTvocThreshold = TVOC.threshold(dev);
        stat.mPm25AlarmOnOff = PM25.on(dev);
        stat.mPm25IsAlarm = PM25.alarming(dev);
        stat.mPm25Value = SimSensors.get(dev, "pm25", 35);
        stat.mPm25Threshold = PM25.threshold(dev);
        int pauseEnd = SimSensors.get(dev, "pause.end", 0);
        stat.mAlarmPause = SimSensors.now() < pauseEnd;
        stat.mAlarmStartTime = pauseEnd;
        info.mDevStat = stat;
        // its IR blaster and the air conditioner in front of it (irrt/sim/appliances.txt)
        SimIr.Ac ac = SimIr.ac(dev);
        info.mIrStat = new McbMul6IrStat();
        info.mIrStat.mIrId = (short) ac.mMatched;
        info.mIrStat.mOnOff = ac.mOn;
        info.mIrStat.mMode = (byte) ac.mMode;
        info.mIrStat.mTemp = (byte) ac.mTemp;
        info.mIrStat.mWind = (byte) ac.mWind;
        return true;
    }
}
