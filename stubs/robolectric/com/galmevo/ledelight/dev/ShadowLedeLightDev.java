package com.galmevo.ledelight.dev;

import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.timer.SimTimers;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the Wi-Fi colour lights (type 26; ext 1
 * LEDE, ext 2/4 the L5 "magic" light, which also has warm/cold white). A light keeps power,
 * colour, brightness, colour temperature, scene (mode id), its power-on state and on/off fade
 * delay, and its timers; every command is answered with UE_INFO_MODIFY and the light's info gets it back.
 */
@Implements(LedeLightDev.class)
public class ShadowLedeLightDev {
    private static final int TYPE_LIGHT = 26;
    private static final String KEY = "ledelight";

    static {
        SimModel.addFiller(ShadowLedeLightDev::fill);
    }

    private interface Change {
        int apply(ClibLedeLight light) throws CloneNotSupportedException;
    }

    /** The light as it starts: on, white at full brightness. */
    static ClibLedeLight light(SimDevice dev) {
        return dev.state(KEY, () -> {
            ClibLedeLight light = new ClibLedeLight();
            light.mStat = new LedeLightStat();
            light.mStat.mOnoff = true;
            light.mStat.setColor(0xffffffff);
            light.mStat.mColorL = 100;
            light.mOnStat = new LedeLightOnStat();
            light.mOnStat.mValid = true;
            light.mOnStat.mType = LedeLightOnStat.TYPE_ON_STAT_ON;
            light.mSupportValid = true;
            // bits 0 and 1: warm/cold white, only the L5
            light.mSupportFlag = (byte) (dev.mExt == 1 ? 0 : 3);
            light.mSupportDelayOnOff = true;
            return light;
        });
    }

    private static int command(int handle, Change change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || dev.mType != TYPE_LIGHT || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            int rc;
            try {
                rc = change.apply(light(dev));
            } catch (CloneNotSupportedException e) {
                return Clib.RS_ERROR;
            }
            if (rc == Clib.RS_OK) {
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
            }
            return rc;
        }
    }

    @Implementation
    protected static int jniCtrlLightState(int handle, String className, LedeLightStat stat) {
        return command(handle, light -> {
            if (stat == null) {
                return Clib.RS_INVALID_PARAM;
            }
            light.mStat = stat.clone();
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlLightWc(int handle, int cold, int lightValue) {
        return command(handle, light -> {
            if (cold < 0 || cold > 100 || lightValue < 0 || lightValue > 100) {
                return Clib.RS_INVALID_PARAM;
            }
            light.mStat.mOnoff = true;
            light.mStat.mAction = LedeL5Stat.ACTION_WHITE;
            light.mStat.mCold = cold;
            light.mStat.mColdL = lightValue;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniConfigOnState(int handle, String className, LedeLightOnStat stat) {
        return command(handle, light -> {
            if (stat == null) {
                return Clib.RS_INVALID_PARAM;
            }
            light.mOnStat = stat.clone();
            light.mOnStat.mValid = true;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniConfigDelayOnOff(int handle, byte delay) {
        return command(handle, light -> {
            light.mOnOffDelay = delay;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlL5Power(int handle, boolean onoff) {
        return command(handle, light -> {
            light.mStat.mOnoff = onoff;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlL5Mode(int handle, int modeId) {
        return command(handle, light -> {
            light.mStat.mOnoff = true;
            light.mStat.mModeId = modeId;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlL5State(int handle, String className, LedeL5Stat stat) {
        return command(handle, light -> {
            if (stat == null) {
                return Clib.RS_INVALID_PARAM;
            }
            LedeLightStat s = light.mStat;
            s.mOnoff = true;
            s.mModeId = 0;
            s.mColorR = stat.mColorR;
            s.mColorG = stat.mColorG;
            s.mColorB = stat.mColorB;
            s.mCold = stat.mCold;
            s.mColdL = stat.mColdL;
            s.mAction = stat.mAction;
            return Clib.RS_OK;
        });
    }

    /** Timers with a colour: kept by com.galmevo.timer.SimTimers like every device's timers. */
    @Implementation
    protected static int jniTimerSet(int handle, String className, ClibLedeLightTimer timer) {
        return SimTimers.set(handle, timer);
    }

    @Implementation
    protected static int jniTimerDel(int handle, short id) {
        return SimTimers.del(handle, id);
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof LedeLightInfo) || dev.mType != TYPE_LIGHT) {
            return false;
        }
        try {
            ((LedeLightInfo) data).mLedeLight = light(dev).clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
