package com.galmevo.alarm;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.history.SimHistory;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the native device library (tests only): alarms raised by the simulated devices. A
 * sub-device's common alarm (lock forced, low battery, door opened ...) is kept as the device's
 * ClibMcbCommAlarmInfo and announced with 1284; a Wi-Fi device's fault is pushed as a
 * ClibDevErrInfo item and announced with 2001. Both are also recorded in the device's history.
 */
public final class SimAlarm {
    public static final int EVENT_MCB_COMM_ALARM = 1284;
    public static final int EVENT_DEV_ERR_PUSH = 2001;

    private static final String KEY = "alarm";

    /** What a device reports of its last alarms. */
    public static final class State {
        public ClibMcbCommAlarmInfo mCommAlarm;
        public ClibDevErrItem mErrItem;
    }

    private SimAlarm() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** A sub-device raises a common alarm (ClibMcbCommAlarmInfo.COM_ALARM_* type). */
    public static void raiseCommAlarm(SimDevice dev, int type, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            ClibMcbCommAlarmInfo info = new ClibMcbCommAlarmInfo();
            info.mRecordTime = (int) (System.currentTimeMillis() / 1000);
            info.mType = (short) type;
            info.mValue = value;
            state(dev).mCommAlarm = info;
            SimHistory.add(dev, type, value, 0, 0, info.mRecordTime);
            model.post(EVENT_MCB_COMM_ALARM, dev.mHandle, 0);
        }
    }

    /** A Wi-Fi device pushes a fault (error id, type and data as the device's parser reads them). */
    public static void raiseDevErr(SimDevice dev, int errId, int errType, int errData) {
        SimModel model = SimModel.get();
        synchronized (model) {
            ClibDevErrItem item = new ClibDevErrItem();
            item.mErrId = errId;
            item.mErrTime = (int) (System.currentTimeMillis() / 1000);
            item.mErrType = errType;
            item.mErrData = errData;
            state(dev).mErrItem = item;
            SimHistory.add(dev, errType, errData, errId, 0, item.mErrTime);
            model.post(EVENT_DEV_ERR_PUSH, dev.mHandle, 0);
        }
    }

    /** Fills the alarm fields (ClibMcbCommAlarmInfo, ClibDevErrInfo) of an info object. */
    public static boolean fillInfo(SimDevice dev, Object data) {
        State state = state(dev);
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    if (f.getType() == ClibMcbCommAlarmInfo.class && state.mCommAlarm != null) {
                        f.setAccessible(true);
                        f.set(data, state.mCommAlarm.clone());
                        done = true;
                    } else if (f.getType() == ClibDevErrInfo.class && state.mErrItem != null) {
                        ClibDevErrInfo info = new ClibDevErrInfo();
                        info.mPushErrItems = new ClibDevErrItem[]{state.mErrItem};
                        f.setAccessible(true);
                        f.set(data, info);
                        done = true;
                    }
                } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }
}
