package com.galmevo.lkaircon.dev;

import com.galmevo.commonaircon.SimAircon;
import com.galmevo.irrt.SimIr;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimShortcut;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the LK thermostat. It keeps power, work
 * mode (0 heat, 1 cool, 2 aeration) with a target temperature each, run mode
 * (0 constant, 1 economy, 2 away) and fan (0-2); temperatures are tenths of a degree, 5.0-35.0 in
 * 0.5 steps. Values outside are refused. Its child lock is the one of its settings
 * (com.galmevo.commonaircon.SimAircon). Fills LkAirconInfo, with the shortcut power of
 * com.galmevo.sim.SimShortcut.
 */
@Implements(LkAirconDev.class)
public class ShadowLkAirconDev {
    private static final String KEY = "lk";

    /** An LK thermostat's state; temperatures x10. */
    static final class State {
        boolean mOn;
        byte mWorkMode = ClibLkAirconStat.LK_WM_HOT;
        byte mRunMode = ClibLkAirconStat.LK_SM_CONST_TEMP;
        byte mWind = ClibLkAirconStat.LK_FS_LOW;
        /** target per work mode: heat, cool, aeration */
        final short[] mTemps = {220, 260, 240};
        short mHouseTemp = 235;
        byte mHumidity = 45;
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof LkAirconInfo)) {
                    return false;
                }
                State s = state(dev);
                ClibLkAirconStat stat = new ClibLkAirconStat();
                stat.mOnoff = s.mOn;
                stat.mChildLock = SimAircon.state(dev).mChildLock != 0;
                stat.mHouseTemp = s.mHouseTemp;
                stat.mConstTemp = s.mTemps[ClibLkAirconStat.LK_WM_HOT];
                stat.mSaveTemp = s.mTemps[ClibLkAirconStat.LK_WM_COLD];
                stat.mGoOutTemp = s.mTemps[ClibLkAirconStat.LK_WM_AERATION];
                stat.mHumidity = s.mHumidity;
                stat.mWorkMode = s.mWorkMode;
                stat.mRunMode = s.mRunMode;
                stat.mWindSpeed = s.mWind;
                ((LkAirconInfo) data).mStat = stat;
                ((LkAirconInfo) data).mSupportShortcutPower = true;
                ((LkAirconInfo) data).mShortcutPower = SimShortcut.report(dev);
                return true;
            }
        });
        // the shortcut power switches the thermostat
        SimShortcut.addPower((dev, on) -> {
            State s = dev.state(KEY, () -> null);
            if (s != null) {
                s.mOn = on;
            }
            return s != null;
        });
    }

    static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    private static int set(SimDevice dev, int attr, int value) {
        State s = state(dev);
        switch (attr) {
            case 0:
                s.mOn = value != 0;
                return Clib.RS_OK;
            case 1:
                // the panel's lock locks all keys
                SimAircon.state(dev).mChildLock = (byte) (value != 0 ? 1 : 0);
                return Clib.RS_OK;
            case 2:
                if (value < ClibLkAirconStat.LK_WM_HOT || value > ClibLkAirconStat.LK_WM_AERATION) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mWorkMode = (byte) value;
                return Clib.RS_OK;
            case 3:
                if (value < ClibLkAirconStat.LK_SM_CONST_TEMP || value > ClibLkAirconStat.LK_SM_LEAVE_HOME) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mRunMode = (byte) value;
                return Clib.RS_OK;
            case 4:
                if (value < ClibLkAirconStat.LK_FS_LOW || value > ClibLkAirconStat.LK_FS_HIGH) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mWind = (byte) value;
                return Clib.RS_OK;
            case 5:
                int min = (int) (ClibLkAirconStat.LK_TEMP_MIN * ClibLkAirconStat.TEMP_RATE);
                int max = (int) (ClibLkAirconStat.LK_TEMP_MAX * ClibLkAirconStat.TEMP_RATE);
                int step = (int) (ClibLkAirconStat.LK_TEMP_STEP * ClibLkAirconStat.TEMP_RATE);
                if (value < min || value > max || value % step != 0) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mTemps[s.mWorkMode] = (short) value;
                return Clib.RS_OK;
            default:
                return Clib.RS_NOT_SUPPORT;
        }
    }

    @Implementation
    protected static int jniCtrlLkAircon(int handle, byte attr, int value) {
        return SimIr.command(handle, dev -> set(dev, attr, value));
    }
}
