package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmStat;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the sound and light siren (gateway
 * sub-device 0x1e/74). It keeps its mode (1 sound, 0 light), whether it sounds, its alarm pattern
 * (0 default, 1 once for mOnTime s, 2 loop of mOnTime on / mOffTime off for mTotalTime s) and its
 * lamp; each change is answered with UE_INFO_MODIFY of the siren and read back by its info.
 */
@Implements(AcoustoopticAlarmSlave.class)
public class ShadowAcoustoopticAlarmSlave {
    private static final int EXT_SIREN = 74;
    private static final String KEY = "siren";

    static {
        SimModel.addFiller(ShadowAcoustoopticAlarmSlave::fill);
    }

    /** What a siren keeps. */
    static final class Siren {
        final ClibAtpAlarmStat mAlarm = new ClibAtpAlarmStat();
        CLibAtpLightStat mLight = new CLibAtpLightStat();

        Siren() {
            mAlarm.mMode = 1;
            mAlarm.mAlarmCfg = new ClibAtpAlarmCfg();
            mLight.mColorL = 100;
            mLight.mCold = 50;
        }
    }

    private interface Change {
        int apply(Siren siren);
    }

    static Siren siren(SimDevice dev) {
        return dev.state(KEY, Siren::new);
    }

    private static int command(int handle, Change change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || dev.mExt != EXT_SIREN || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            int rc = change.apply(siren(dev));
            if (rc == Clib.RS_OK) {
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
            }
            return rc;
        }
    }

    /** ctrlType 1: mode (0 light, 1 sound); 2: sound off/on. */
    @Implementation
    protected static int jniCtrlAlarmSlave(int handle, byte ctrlType, int value) {
        return command(handle, s -> {
            if ((ctrlType != 1 && ctrlType != 2) || value < 0 || value > 1) {
                return Clib.RS_INVALID_PARAM;
            }
            if (ctrlType == 1) {
                s.mAlarm.mMode = (byte) value;
                // leaving the sound mode silences the siren
                s.mAlarm.mIsAlarm &= value == 1;
            } else {
                s.mAlarm.mIsAlarm = value == 1;
            }
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlAtpAlarm(int handle, String className, ClibAtpAlarmCfg cfg) {
        return command(handle, s -> {
            if (cfg == null || cfg.mAlarmMode < 0 || cfg.mAlarmMode > 2
                    || (cfg.mAlarmMode == 1 && cfg.mOnTime <= 0)
                    || (cfg.mAlarmMode == 2 && (cfg.mOnTime <= 0 || cfg.mOffTime <= 0 || cfg.mTotalTime < 0))) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mAlarm.mAlarmCfg = cfg.clone();
            return Clib.RS_OK;
        });
    }

    /** lightCtrlMode 13: power, 11: colour, 10: colour temperature and brightness. */
    @Implementation
    protected static int jniCtrlAtpLight(int handle, byte mode, String className, CLibAtpLightStat stat) {
        return command(handle, s -> {
            if (stat == null || (mode != 10 && mode != 11 && mode != 13)) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mLight = stat.clone();
            return Clib.RS_OK;
        });
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof AcoustoopticAlarmInfo) || dev.mExt != EXT_SIREN) {
            return false;
        }
        AcoustoopticAlarmInfo info = (AcoustoopticAlarmInfo) data;
        Siren siren = siren(dev);
        try {
            info.mAlarmStat = siren.mAlarm.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        info.mLightStat = siren.mLight.clone();
        return true;
    }
}
