package com.galmevo.kxmaircon.dev;

import com.galmevo.irrt.SimIr;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimShortcut;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the KXM thermostat. It keeps power, mode
 * (1 cool, 2 heat fan, 3 heat water, 4 heat water and fan), temperature 5-35, fan (1-4, not in
 * water heating) and energy saving, which sets 28 degrees for cooling and 16 for heating; values
 * outside these are refused. Fills KxmAirconInfo (the YMT models have their own state), with the
 * shortcut power of com.galmevo.sim.SimShortcut.
 */
@Implements(KxmAirconDev.class)
public class ShadowKxmAirconDev {
    private static final String KEY = "kxm";

    /** A KXM thermostat's state. */
    public static final class State {
        public boolean mOn;
        public byte mMode = ClibKxmAirconStat.KXM_WM_COLD;
        public byte mTemp = 26;
        public byte mRoomTemp = 27;
        public byte mFan = ClibKxmAirconStat.KXM_FS_AUTO;
        public boolean mEnergy;
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof KxmAirconInfo) || dev.mType != 96) {
                    return false;
                }
                KxmAirconInfo info = (KxmAirconInfo) data;
                State s = state(dev);
                info.mStat = new ClibKxmAirconStat();
                info.mStat.mOnoff = s.mOn;
                info.mStat.mWorkMode = s.mMode;
                info.mStat.mSetTemp = s.mTemp;
                info.mStat.mRoomTemp = s.mRoomTemp;
                info.mStat.mFanSpeed = s.mFan;
                info.mStat.mEnergyCons = s.mEnergy;
                info.mSupportShortcutPower = true;
                info.mShortcutPower = SimShortcut.report(dev);
                return true;
            }
        });
        // the shortcut power switches a KXM thermostat or a YMT model (which keep this state)
        SimShortcut.addPower((dev, on) -> {
            State s = dev.state(KEY, () -> null);
            if (s != null) {
                s.mOn = on;
            }
            return s != null;
        });
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** Sets one attribute (1 power, 2 mode, 3 temperature, 4 fan, 5 energy saving). */
    public static int set(State s, int attr, int value) {
        switch (attr) {
            case 1:
                s.mOn = value != 0;
                return Clib.RS_OK;
            case 2:
                if (value < ClibKxmAirconStat.KXM_WM_COLD || value > ClibKxmAirconStat.KXM_WM_FAN_WATER_HOT) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mMode = (byte) value;
                return Clib.RS_OK;
            case 3:
                if (value < ClibKxmAirconStat.KXM_TEMP_MIN || value > ClibKxmAirconStat.KXM_TEMP_MAX) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mTemp = (byte) value;
                s.mEnergy = false;
                return Clib.RS_OK;
            case 4:
                if (value < ClibKxmAirconStat.KXM_FS_LOW || value > ClibKxmAirconStat.KXM_FS_AUTO
                        || s.mMode == ClibKxmAirconStat.KXM_WM_WATER_HOT) {
                    return Clib.RS_INVALID_PARAM;
                }
                s.mFan = (byte) value;
                return Clib.RS_OK;
            case 5:
                s.mEnergy = value != 0;
                if (s.mEnergy) {
                    s.mTemp = s.mMode == ClibKxmAirconStat.KXM_WM_COLD
                            ? ClibKxmAirconStat.KXM_POWER_COLD_TEMP : ClibKxmAirconStat.KXM_POWER_HOT_TEMP;
                }
                return Clib.RS_OK;
            default:
                return Clib.RS_NOT_SUPPORT;
        }
    }

    @Implementation
    protected static int jniCtrlKxmAircon(int handle, byte cmd, byte val) {
        return SimIr.command(handle, dev -> set(state(dev), cmd, val));
    }
}
