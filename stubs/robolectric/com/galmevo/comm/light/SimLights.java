package com.galmevo.comm.light;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the native device library (tests only): the lamps of the simulated network keep the
 * last light state they were sent (power, mode, colour, brightness ...), and a lamp's info gets it
 * back in its field of the same light class, with the lamp's kind (devices.txt extra) as its lamp
 * type. Every command is answered with 4 (info changed).
 */
public final class SimLights {
    private static final String KEY = "light";

    /** One lamp's state as last set. */
    public static final class State {
        public BaseLight mLight;
        public byte mLastCtrlMode;
    }

    private SimLights() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** jniMcbLightCtrl: the lamp takes the light state. */
    public static int ctrl(int handle, byte ctrlMode, BaseLight light) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (light != null) {
                try {
                    State state = state(dev);
                    state.mLight = light.clone();
                    state.mLastCtrlMode = ctrlMode;
                } catch (CloneNotSupportedException e) {
                    return Clib.RS_ERROR;
                }
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** jniMcbQueryImpl: the lamp reports its state again. */
    public static int query(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /**
     * Puts the lamp's state into the info's field of the same light class (a lamp not sent one yet
     * starts in that class's start state, and keeps it), with the lamp's kind (devices.txt extra)
     * as its lamp type.
     */
    public static boolean fillInfo(SimDevice dev, Object data) {
        State state = state(dev);
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !BaseLight.class.isAssignableFrom(f.getType())
                        || (state.mLight != null && f.getType() != state.mLight.getClass())) {
                    continue;
                }
                try {
                    if (state.mLight == null) {
                        state.mLight = (BaseLight) f.getType().newInstance();
                    }
                    state.mLight.mLampType = (byte) dev.mExtra;
                    f.setAccessible(true);
                    f.set(data, state.mLight.clone());
                    done = true;
                } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }
}
