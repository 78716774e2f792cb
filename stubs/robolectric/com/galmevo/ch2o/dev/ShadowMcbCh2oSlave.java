/*
 * Robolectric runs these bodies in place of McbCh2oSlave's native calls, so readings, limits and
 * alarms come from the shared SimModel, read and changed under its lock, rather than from a real
 * detector.
 */
package com.galmevo.ch2o.dev;

import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oInfo;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the formaldehyde detector under a
 * Macbee gateway. It samples "ch2o" (mg/m³ * 1000, start value in mcbgw/sim/gateway.txt) when the
 * app asks (jniFlushCh2o; never sampled before) and keeps a daily average for the last 30 days.
 * It keeps the standard (0 China 0.08, 1 EU 0.05, 2 custom 0.01..0.20 mg/m³) and the alarm period
 * (1..1440 min) the app sets; a sample at or above the standard's limit is recorded and pushed
 * as exceeded (history 7, alarm 29), the first one below it again as safe (8, 30).
 */
@Implements(McbCh2oSlave.class)
public class ShadowMcbCh2oSlave {
    static final int EXT_CH2O = 55;
    private static final int DAYS = 30;
    private static final int HIS_EXCEED = 7;
    private static final int HIS_SAFE = 8;
    private static final int COM_EXCEED = 29;
    private static final int COM_SAFE = 30;

    static {
        SimModel.addFiller(ShadowMcbCh2oSlave::fill);
    }

    @Implementation
    protected static int jniFlushCh2o(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            SimSensors.keep(dev, "sampled", SimSensors.now());
            ClibCh2oStat stat = stat(dev);
            boolean exceeded = stat.isAlarm();
            boolean wasExceeded = SimSensors.get(dev, "exceeded", 0) != 0;
            if (exceeded != wasExceeded) {
                SimSensors.keep(dev, "exceeded", exceeded ? 1 : 0);
                SimSensors.record(dev, exceeded ? HIS_EXCEED : HIS_SAFE, stat.mCurCh2o, 0, 0,
                        exceeded ? COM_EXCEED : COM_SAFE, stat.mCurCh2o);
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniSetThreshold(int handle, byte stdtype, short thresholdCh2o) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (stdtype < ClibCh2oStat.STD_CN || stdtype > ClibCh2oStat.STD_CUSTOM
                    || (stdtype == ClibCh2oStat.STD_CUSTOM && (thresholdCh2o < 10 || thresholdCh2o > 200))) {
                return Clib.RS_INVALID_PARAM;
            }
            SimSensors.keep(dev, "std", stdtype);
            if (stdtype == ClibCh2oStat.STD_CUSTOM) {
                SimSensors.keep(dev, "std.custom", thresholdCh2o);
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniSetAlarmPeriod(int handle, short time) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (time < 1 || time > 24 * 60) {
                return Clib.RS_INVALID_PARAM;
            }
            SimSensors.keep(dev, "period", time);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static ClibCh2oStat stat(SimDevice dev) {
        ClibCh2oStat stat = new ClibCh2oStat();
        int sampled = SimSensors.get(dev, "sampled", 0);
        stat.mValid = true;
        stat.supportCh2oHisotry = true;
        stat.mLastTime = sampled;
        stat.mCurCh2o = (short) (sampled == 0 ? 0 : SimSensors.get(dev, "ch2o", 40));
        stat.mBattery = SimSensors.battery(dev);
        stat.mStd = (byte) SimSensors.get(dev, "std", ClibCh2oStat.STD_CN);
        stat.mThrCh2o = (short) SimSensors.get(dev, "std.custom", 100);
        stat.mPeriod = SimSensors.get(dev, "period", 30);
        return stat;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbCh2oInfo) || !dev.isSlave()) {
            return false;
        }
        ClibCh2oInfo info = new ClibCh2oInfo();
        info.mStat = stat(dev);
        // daily averages up to today, the oldest first; none before the first sample
        info.mItems = new ClibCh2oHisItem[DAYS];
        int today = SimSensors.now() / 86400 * 86400 + 12 * 3600;
        int value = SimSensors.get(dev, "ch2o", 40);
        for (int i = 0; i < DAYS; i++) {
            ClibCh2oHisItem item = new ClibCh2oHisItem();
            item.mTime = today - (DAYS - 1 - i) * 86400;
            // The history is not recorded: each day is derived from the current reading with a
            // 7-day pattern. With ch2o 40, day index 0 gives 40+0-15=25 and index 6 gives
            // 40+30-15=55, never below 1, and all are 0 before the first sample.
            item.mCh2o = (short) (info.mStat.mLastTime == 0 ? 0 : Math.max(1, value + (i % 7) * 5 - 15));
            info.mItems[i] = item;
        }
        ((McbCh2oInfo) data).mCh2oInfo = info;
        return true;
    }
}
