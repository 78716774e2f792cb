/*
 * Keeps each simulated device's timer list in its per-device state under the "timer" key, and set
 * and del change it while holding the model's lock. A request first checks that the handle names a
 * visible, reachable device. Once those checks pass, the outcome comes back as an event posted
 * through the model, and the call returns OK unless cloning fails. Stored timers are clones.
 * fillInfo clones the matching ones again into each array field whose element type is a ClibTimer,
 * on every BaseTimerInfo it finds. The two execution points come from the JVM's current clock: the
 * earliest enabled start and the earliest enabled stop in the next eight days, each after the
 * current minute.
 */
package com.galmevo.timer;

import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.data.ClibTimerExecPoint;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the timers each simulated device keeps.
 * Timers are set, changed and deleted by the timer natives, and the device's info object gets
 * them back through the model's filler (any BaseTimerInfo field of the info). Results come as the
 * library sends them: 4 (info changed) on success, 2002 add failed, 2003 delete failed, 2004
 * conflict (another enabled timer at the same time on a shared day).
 */
public final class SimTimers {
    /** Timers a device keeps at most. */
    public static final int MAX_TIMERS = 8;

    private static final String KEY = "timer";

    /** One device's timers. */
    public static final class State {
        public final List<ClibTimer> mTimers = new ArrayList<>();
        public int mMax = MAX_TIMERS;
        short mNextId = 1;
    }

    private SimTimers() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** Adds (id 0) or changes a timer of the device. */
    public static int set(int handle, ClibTimer timer) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev) || timer == null) {
                return Clib.RS_OFFLINE;
            }
            State state = state(dev);
            int pos = indexOf(state, timer.mId);
            if (timer.mId != 0 && pos < 0 || timer.mId == 0 && state.mTimers.size() >= state.mMax) {
                model.post(Clib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            if (timer.mEnable && conflicts(state, timer)) {
                model.post(Clib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT, handle, 0);
                return Clib.RS_OK;
            }
            ClibTimer copy;
            try {
                copy = timer.clone();
            } catch (CloneNotSupportedException e) {
                return Clib.RS_ERROR;
            }
            if (pos < 0) {
                copy.mId = state.mNextId++;
                state.mTimers.add(copy);
            } else {
                state.mTimers.set(pos, copy);
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    public static int del(int handle, short id) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            State state = state(dev);
            int pos = indexOf(state, id);
            if (pos < 0) {
                model.post(Clib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED, handle, 0);
            } else {
                state.mTimers.remove(pos);
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
            }
            return Clib.RS_OK;
        }
    }

    private static int indexOf(State state, short id) {
        for (int i = 0; i < state.mTimers.size(); i++) {
            if (state.mTimers.get(i).mId == id) {
                return i;
            }
        }
        return -1;
    }

    /** Another enabled timer starting at the same minute on a day both run (0 = once, today). */
    private static boolean conflicts(State state, ClibTimer timer) {
        for (ClibTimer other : state.mTimers) {
            if (other.mId == timer.mId || !other.mEnable) {
                continue;
            }
            boolean sameTime = other.mHour == timer.mHour && other.mMin == timer.mMin;
            int week1 = other.mWeek & 0x7f;
            int week2 = timer.mWeek & 0x7f;
            boolean sameDay = week1 == 0 || week2 == 0 || (week1 & week2) != 0;
            if (sameTime && sameDay) {
                return true;
            }
        }
        return false;
    }

    /** Fills every BaseTimerInfo field of an info object the library hands over. */
    public static boolean fillInfo(SimDevice dev, Object data) {
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !BaseTimerInfo.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object info = f.get(data);
                    if (info == null && !Modifier.isAbstract(f.getType().getModifiers())) {
                        info = f.getType().newInstance();
                        f.set(data, info);
                    }
                    if (info != null) {
                        fillTimerInfo(state(dev), (BaseTimerInfo) info);
                        done = true;
                    }
                } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }

    private static void fillTimerInfo(State state, BaseTimerInfo info) throws ReflectiveOperationException,
            CloneNotSupportedException {
        info.mValid = true;
        info.mMaxCount = (short) state.mMax;
        for (Class<?> c = info.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> comp = f.getType().getComponentType();
                if (comp == null || !ClibTimer.class.isAssignableFrom(comp)) {
                    continue;
                }
                List<ClibTimer> kept = new ArrayList<>();
                for (ClibTimer t : state.mTimers) {
                    if (comp.isInstance(t)) {
                        kept.add(t.clone());
                    }
                }
                Object array = Array.newInstance(comp, kept.size());
                for (int i = 0; i < kept.size(); i++) {
                    Array.set(array, i, kept.get(i));
                }
                f.setAccessible(true);
                f.set(info, array);
            }
        }
        info.mExecTimePoint = new ClibTimerExecPoint[]{nextPoint(state, true), nextPoint(state, false)};
    }

    /** Next switching on (or off) of the enabled timers, mDay counting days from today. */
    private static ClibTimerExecPoint nextPoint(State state, boolean on) {
        Calendar now = Calendar.getInstance();
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        ClibTimerExecPoint best = new ClibTimerExecPoint();
        int bestAt = Integer.MAX_VALUE;
        for (ClibTimer t : state.mTimers) {
            if (!t.mEnable) {
                continue;
            }
            int at;
            if (t.isPeriod()) {
                at = on ? t.mHour * 60 + t.mMin : t.getOffHour() * 60 + t.getOffMin();
            } else if (t.isOpen() == on) {
                at = t.mHour * 60 + t.mMin;
            } else {
                continue;
            }
            for (int day = 0; day < 8; day++) {
                int weekDay = (today + day) % 7;
                boolean runs = (t.mWeek & 0x7f) == 0 ? day <= 1 : (t.mWeek & (1 << weekDay)) != 0;
                int when = day * 1440 + at;
                if (runs && when > nowMin && when < bestAt) {
                    bestAt = when;
                    best.mValid = true;
                    best.mDay = (byte) day;
                    best.mHour = (byte) (at / 60);
                    best.mMin = (byte) (at % 60);
                    break;
                }
            }
        }
        return best;
    }
}
