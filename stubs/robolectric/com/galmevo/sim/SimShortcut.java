package com.galmevo.sim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native device library (tests only): the quick power timer (shortcut power) of
 * the Wi-Fi air conditioners and thermostats (Clib.jniDevShortcutPower) and of the Macbee
 * sub-devices (MacbeeSlave.jniMacbSetShortcutPower): switch on or off once some seconds have
 * passed, 8 h at most. The device keeps the action as last set; it reports it ({@link #report})
 * with the seconds left as of the local time it is read, a sub-device in its info's
 * ClibShortcutPower field. When the time is up the device switches its power, as its kind's
 * shadow does it ({@link #addPower}), and the timer ends.
 */
public final class SimShortcut {
    private static final String KEY = "shortcut";
    /** the longest delay, s */
    private static final int MAX_SECONDS = 8 * 60 * 60;

    /** Switches the power of the devices of one kind. */
    public interface Power {
        /** @return false if the device is not of its kind */
        boolean switchTo(SimDevice dev, boolean on);
    }

    /** A device's timer: the action and when it runs out (uptime ms). */
    private static final class Timer {
        boolean mEnable;
        boolean mOnOff;
        long mEndMs;
    }

    private static final List<Power> sPowers = new CopyOnWriteArrayList<>();

    static {
        SimModel.addFiller(SimShortcut::fill);
    }

    private SimShortcut() {
    }

    /** Called from a static block of a kind's shadow. */
    public static void addPower(Power power) {
        sPowers.add(power);
    }

    /** Sets (enable) or clears the timer: switch to onOff after the seconds. */
    public static int set(int handle, boolean enable, boolean onOff, int seconds) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (enable && (seconds <= 0 || seconds > MAX_SECONDS)) {
                return Clib.RS_INVALID_PARAM;
            }
            Timer t = dev.state(KEY, Timer::new);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacksAndMessages(t);
            t.mEnable = enable;
            t.mOnOff = onOff;
            t.mEndMs = SystemClock.uptimeMillis() + (enable ? seconds * 1000L : 0);
            if (enable) {
                handler.postAtTime(() -> fire(dev, t), t, t.mEndMs);
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static void fire(SimDevice dev, Timer t) {
        SimModel model = SimModel.get();
        synchronized (model) {
            t.mEnable = false;
            for (Power power : sPowers) {
                if (power.switchTo(dev, t.mOnOff)) {
                    break;
                }
            }
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
        }
    }

    /** The timer as the device reports it: read at this local time (s), with the seconds left. */
    public static ClibShortcutPower report(SimDevice dev) {
        Timer t = dev.state(KEY, Timer::new);
        ClibShortcutPower power = new ClibShortcutPower();
        power.mEnable = t.mEnable;
        power.mOnOff = t.mOnOff;
        long now = System.currentTimeMillis();
        power.mTime = (int) (now / 1000 + TimeZone.getDefault().getOffset(now) / 1000);
        power.mRemainTime = t.mEnable ? (int) ((t.mEndMs - SystemClock.uptimeMillis() + 999) / 1000) : 0;
        return power;
    }

    /** A sub-device's timer, once set, goes in every ClibShortcutPower field of its info. */
    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!dev.isSlave() || dev.state(KEY, () -> null) == null) {
            return false;
        }
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != ClibShortcutPower.class) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(data, report(dev));
                    done = true;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }
}
