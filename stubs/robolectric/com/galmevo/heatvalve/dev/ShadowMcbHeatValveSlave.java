/*
 * The shadow answers the valve's control natives from a Valve kept in the device's SimSwitches
 * options. The Valve is made on first use with fixed values: mode 0, current temperature 215,
 * battery 80, manual 200, heating 210 and economy 170, and the same four period ends each day (6,
 * 8, 17 and 23:59). Each control runs through SimSwitches.command, and its lambda gives
 * RS_NOT_SUPPORT unless the device is a sub-device of ext 53, 110 or 122. It checks the values and
 * stores them only if they pass. The filler registered with SimModel copies the Valve into
 * McbHeatValveInfo, with a clock that runs on from the date the app last set.
 */
package com.galmevo.heatvalve.dev;

import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.data.ClibMcbHeatValve;
import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the radiator valves under a gateway
 * (ext 53, 110, 122). A valve keeps its mode (130: 1 auto, 0 manual), child lock (133), window
 * detection (134), its manual, heating and economy temperatures (4.5-30.5 C, in tenths), the
 * heating and economy periods of each week day (each end after the one before) and its clock.
 * Each has the quick power timer (com.galmevo.sim.SimShortcut).
 */
@Implements(McbHeatValveSlave.class)
public class ShadowMcbHeatValveSlave {
    private static final int KEY_MODE = 130;
    private static final int KEY_CHILD_LOCK = 133;
    private static final int KEY_WINDOW = 134;
    private static final short TEMP_MIN = 45;
    private static final short TEMP_MAX = 305;
    private static final String KEY = "heatValve";

    /** What one valve keeps. */
    static final class Valve {
        final ClibMcbHeatValve mValve = new ClibMcbHeatValve();
        final ClibHeatValvePeriod[] mPeriods = new ClibHeatValvePeriod[7];
        /** ms between the valve's clock and the phone's */
        long mClockOffset;
    }

    static {
        SimModel.addFiller(ShadowMcbHeatValveSlave::fill);
    }

    static boolean isValve(SimDevice dev) {
        return dev.isSlave() && (dev.mExt == 53 || dev.mExt == 110 || dev.mExt == 122);
    }

    static Valve valve(SimDevice dev) {
        SimSwitches.State s = SimSwitches.state(dev);
        Valve v = (Valve) s.mOptions.get(KEY);
        if (v == null) {
            v = new Valve();
            v.mValve.mMode = 0;
            v.mValve.mCurrentTemp = 215;
            v.mValve.mBattery = 80;
            v.mValve.mHeatValveTemp = new ClibHeatValveTemp();
            v.mValve.mHeatValveTemp.mManualTemp = 200;
            v.mValve.mHeatValveTemp.mHeatTemp = 210;
            v.mValve.mHeatValveTemp.mEconomyTemp = 170;
            for (int i = 0; i < v.mPeriods.length; i++) {
                ClibHeatValvePeriod p = new ClibHeatValvePeriod();
                p.mHeatHour1 = 6;
                p.mEconomyHour1 = 8;
                p.mHeatHour2 = 17;
                p.mEconomyHour2 = 23;
                p.mEconomyMinute2 = 59;
                v.mPeriods[i] = p;
            }
            s.mOptions.put(KEY, v);
        }
        return v;
    }

    private interface ValveChange {
        int apply(Valve valve);
    }

    private static int command(int handle, ValveChange change) {
        return SimSwitches.command(handle, (dev, s) -> isValve(dev) ? change.apply(valve(dev)) : Clib.RS_NOT_SUPPORT);
    }

    @Implementation
    protected static int jniCtrlHeatValve(int handle, int key, byte val) {
        return command(handle, v -> {
            if (val != 0 && val != 1) {
                return Clib.RS_INVALID_PARAM;
            }
            switch (key) {
                case KEY_MODE:
                    v.mValve.mMode = val;
                    return Clib.RS_OK;
                case KEY_CHILD_LOCK:
                    v.mValve.mChildLock = val == 1;
                    return Clib.RS_OK;
                case KEY_WINDOW:
                    v.mValve.mWindowFun = val == 1;
                    return Clib.RS_OK;
                default:
                    return Clib.RS_INVALID_PARAM;
            }
        });
    }

    @Implementation
    protected static int jniCtrlTemp(int handle, String className, ClibHeatValveTemp param) {
        return command(handle, v -> {
            if (param == null || !inRange(param.mManualTemp) || !inRange(param.mHeatTemp)
                    || !inRange(param.mEconomyTemp)) {
                return Clib.RS_INVALID_PARAM;
            }
            v.mValve.mHeatValveTemp.mManualTemp = param.mManualTemp;
            v.mValve.mHeatValveTemp.mHeatTemp = param.mHeatTemp;
            v.mValve.mHeatValveTemp.mEconomyTemp = param.mEconomyTemp;
            return Clib.RS_OK;
        });
    }

    private static boolean inRange(short temp) {
        return temp >= TEMP_MIN && temp <= TEMP_MAX;
    }

    /** A day's (1-7) periods: heating 1 ends after 00:00, each later end after the one before. */
    @Implementation
    protected static int jniCtrlPeriod(int handle, String className, ClibHeatValvePeriodParam param) {
        return command(handle, v -> {
            if (param == null || param.mDay < 1 || param.mDay > v.mPeriods.length) {
                return Clib.RS_INVALID_PARAM;
            }
            int[] ends = {param.getHeat1Minutes(), param.getEconomy1Minutes(), param.getHeat2Minutes(),
                    param.getEconomy2Minutes()};
            int last = 0;
            for (int end : ends) {
                if (end <= last || end > 23 * 60 + 59) {
                    return Clib.RS_INVALID_PARAM;
                }
                last = end;
            }
            v.mPeriods[param.mDay - 1] = copy(param);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlDate(int handle, String className, ClibHeatValveDate param) {
        return command(handle, v -> {
            if (param == null || param.mMonth < 1 || param.mMonth > 12 || param.mDay < 1 || param.mDay > 31
                    || param.mHour < 0 || param.mHour > 23 || param.mMinute < 0 || param.mMinute > 59) {
                return Clib.RS_INVALID_PARAM;
            }
            java.util.Calendar set = java.util.Calendar.getInstance();
            set.set(param.mYear, param.mMonth - 1, param.mDay, param.mHour, param.mMinute, 0);
            v.mClockOffset = set.getTimeInMillis() - System.currentTimeMillis();
            return Clib.RS_OK;
        });
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbHeatValveInfo) || !isValve(dev)) {
            return false;
        }
        Valve v = valve(dev);
        McbHeatValveInfo info = (McbHeatValveInfo) data;
        try {
            info.mHeatValve = (ClibMcbHeatValve) v.mValve.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // the valve's clock goes on from where it was set
        ClibHeatValveDate date = new ClibHeatValveDate();
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + v.mClockOffset);
        date.mYear = (short) now.get(java.util.Calendar.YEAR);
        date.mMonth = (byte) (now.get(java.util.Calendar.MONTH) + 1);
        date.mDay = (byte) now.get(java.util.Calendar.DAY_OF_MONTH);
        date.mHour = (byte) now.get(java.util.Calendar.HOUR_OF_DAY);
        date.mMinute = (byte) now.get(java.util.Calendar.MINUTE);
        info.mHeatValve.mHeatValveDate = date;
        info.mIsSupportShortcutPower = true;
        info.mPeriods = new ClibHeatValvePeriod[v.mPeriods.length];
        for (int i = 0; i < v.mPeriods.length; i++) {
            info.mPeriods[i] = copy(v.mPeriods[i]);
        }
        return true;
    }

    private static ClibHeatValvePeriod copy(ClibHeatValvePeriod from) {
        ClibHeatValvePeriod p = new ClibHeatValvePeriod();
        p.mHeatHour1 = from.mHeatHour1;
        p.mHeatMinute1 = from.mHeatMinute1;
        p.mEconomyHour1 = from.mEconomyHour1;
        p.mEconomyMinute1 = from.mEconomyMinute1;
        p.mHeatHour2 = from.mHeatHour2;
        p.mHeatMinute2 = from.mHeatMinute2;
        p.mEconomyHour2 = from.mEconomyHour2;
        p.mEconomyMinute2 = from.mEconomyMinute2;
        return p;
    }
}
