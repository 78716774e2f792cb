package com.galmevo.switchpanel;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the native device library (tests only): the quick power timer of a Macbee
 * sub-device (MacbeeSlave.jniMacbSetShortcutPower). Set, it switches the device's lines
 * (com.galmevo.switchpanel.SimSwitches) on or off once its seconds have passed; the device reports
 * it, with the seconds left, in its info's ClibShortcutPower field.
 */
public final class SimShortcut {
    private static final String KEY = "shortcut";

    static {
        SimModel.addFiller(SimShortcut::fill);
    }

    /** A device's timer as last set. */
    static final class Timer {
        final ClibShortcutPower mPower = new ClibShortcutPower();
        long mEndMs;
        Runnable mRun;
    }

    private SimShortcut() {
    }

    public static int set(int handle, boolean enable, boolean onOff, int seconds) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !dev.isSlave() || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (enable && seconds <= 0) {
                return Clib.RS_INVALID_PARAM;
            }
            Timer t = dev.state(KEY, Timer::new);
            Handler handler = new Handler(Looper.getMainLooper());
            if (t.mRun != null) {
                handler.removeCallbacks(t.mRun);
                t.mRun = null;
            }
            t.mPower.mEnable = enable;
            t.mPower.mOnOff = onOff;
            t.mPower.mTime = (int) (System.currentTimeMillis() / 1000);
            t.mPower.mRemainTime = enable ? seconds : 0;
            t.mEndMs = android.os.SystemClock.uptimeMillis() + seconds * 1000L;
            if (enable) {
                t.mRun = () -> fire(dev, t);
                handler.postDelayed(t.mRun, seconds * 1000L);
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static void fire(SimDevice dev, Timer t) {
        SimModel model = SimModel.get();
        synchronized (model) {
            t.mRun = null;
            t.mPower.mEnable = false;
            t.mPower.mRemainTime = 0;
            SimSwitches.State s = SimSwitches.state(dev);
            SimSwitches.setLines(dev, s, t.mPower.mOnOff ? -1 : 0, -1);
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        Timer t = dev.state(KEY, () -> null);
        if (t == null) {
            return false;
        }
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != ClibShortcutPower.class) {
                    continue;
                }
                try {
                    ClibShortcutPower power = t.mPower.clone();
                    if (power.mEnable) {
                        long left = t.mEndMs - android.os.SystemClock.uptimeMillis();
                        power.mRemainTime = (int) Math.max(0, (left + 999) / 1000);
                    }
                    f.setAccessible(true);
                    f.set(data, power);
                    done = true;
                } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }
}
