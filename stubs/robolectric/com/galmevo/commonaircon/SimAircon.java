package com.galmevo.commonaircon;

import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.data.ClibCmacSTCPoint;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the native device library (tests only): the shared air-conditioner settings of the
 * simulated devices (child lock, comfort temperature, temperature curve, 24-hour room records) and
 * the cloud code match. Any ClibCmacInfo field of a device's info gets the settings. A match goes
 * through its steps as device events 1251-1255 and ends with 1258 (matched); a device that cannot
 * be reached fails at once with 1259 and error 1.
 */
public final class SimAircon {
    private static final String KEY = "aircon";
    /** delay between the steps of a code match, ms */
    static final long MATCH_STEP_MS = 1000;

    /** One air conditioner's shared settings. */
    public static final class State {
        public byte mChildLock;
        public ClibCmacSCT mSct;
        public ClibCmacSTC mStc;
        public ClibCmacPair mPair = new ClibCmacPair();
        /** room temperature (°C) and humidity (%) the records show */
        public int mRoomTemp = 26;
        public int mRoomHum = 55;
    }

    private SimAircon() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** The curve a device holds before the user sets one: the whole day, every hour off. */
    private static ClibCmacSTC offCurve() {
        ClibCmacSTC stc = new ClibCmacSTC();
        stc.mIsDataValid = true;
        stc.mInterval = 60;
        stc.mPoints = new ClibCmacSTCPoint[24];
        for (int i = 0; i < stc.mPoints.length; i++) {
            stc.mPoints[i] = new ClibCmacSTCPoint();
        }
        return stc;
    }

    private interface Change {
        void apply(State state) throws CloneNotSupportedException;
    }

    private static int command(int handle, Change change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            try {
                change.apply(state(dev));
            } catch (CloneNotSupportedException e) {
                return Clib.RS_ERROR;
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    public static int childLock(int handle, boolean on, byte mode) {
        return command(handle, s -> s.mChildLock = on ? mode : 0);
    }

    public static int smartTemp(int handle, ClibCmacSCT sct) {
        return command(handle, s -> {
            s.mSct = sct.clone();
            s.mSct.mIsSupport = true;
            s.mSct.mIsDataValid = true;
        });
    }

    public static int tempCurve(int handle, ClibCmacSTC stc) {
        return command(handle, s -> {
            s.mStc = stc.clone();
            s.mStc.mIsSupport = true;
            s.mStc.mIsDataValid = true;
        });
    }

    /** Starts a code match: its steps follow as device events. */
    public static int matchStart(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            State state = state(dev);
            if (!model.reachable(dev)) {
                state.mPair.mError = 1;
                model.post(1259, handle, 0);
                return Clib.RS_OK;
            }
            state.mPair.mError = 0;
            int[] steps = {1251, 1252, 1253, 1254, 1255, 1258};
            for (int i = 0; i < steps.length; i++) {
                final int event = steps[i];
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                        () -> Clib.callback(event, handle, 0), MATCH_STEP_MS * (i + 1));
            }
            return Clib.RS_OK;
        }
    }

    public static int matchStat(ClibCmacPair pair, int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null) {
                return Clib.RS_NOT_FOUND;
            }
            pair.mError = state(dev).mPair.mError;
            return Clib.RS_OK;
        }
    }

    /** Fills every ClibCmacInfo field of an info object. */
    public static boolean fillInfo(SimDevice dev, Object data) {
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != ClibCmacInfo.class) {
                    continue;
                }
                try {
                    State s = state(dev);
                    ClibCmacInfo info = new ClibCmacInfo();
                    info.mSupportChildLock = true;
                    info.mChildLockMode = s.mChildLock;
                    info.mSmartTempCtrl = s.mSct != null ? s.mSct.clone() : new ClibCmacSCT();
                    info.mSmartTempCtrl.mIsSupport = true;
                    // a device reports its settings before the user makes any (then disabled)
                    info.mSmartTempCtrl.mIsDataValid = true;
                    info.mSmartCurve = s.mStc != null ? s.mStc.clone() : offCurve();
                    info.mSmartCurve.mIsSupport = true;
                    info.mTempRecord = record(s.mRoomTemp, 3);
                    info.mHumRecord = record(s.mRoomHum, 10);
                    f.setAccessible(true);
                    f.set(data, info);
                    done = true;
                } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                    throw new IllegalStateException("cannot fill " + f, e);
                }
            }
        }
        return done;
    }

    /** 24 hourly values swinging around a mean. */
    private static ClibCmac24HourRecord record(int mean, int swing) {
        ClibCmac24HourRecord record = new ClibCmac24HourRecord();
        record.mIsValid = true;
        record.mData = new byte[24];
        for (int h = 0; h < 24; h++) {
            record.mData[h] = (byte) (mean + Math.round(swing * Math.sin((h - 9) * Math.PI / 12)));
        }
        return record;
    }
}
