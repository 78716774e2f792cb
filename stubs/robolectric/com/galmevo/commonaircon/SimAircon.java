package com.galmevo.commonaircon;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.data.ClibCmacSTCPoint;
import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the shared air-conditioner settings of the
 * simulated devices (child lock, comfort temperature, temperature curve, 24-hour room records) and
 * the cloud code match. Any ClibCmacInfo field of a device's info gets the settings. A match goes
 * through its steps as device events 1251-1255 and ends with 1258 (matched) or, when the library
 * lacks the air conditioner's code, 1259 with error 8; a device that cannot be reached fails at
 * once with 1259 and error 1.
 * <p>
 * IR key learning: a key is learnt from the user's remote (pressed a step after the request) and
 * kept under its name; the learn state goes out as event 2005 (3 learnt); the key last sent is kept.
 * Any ClibCmacIrKey[] field of a device's info gets the keys learnt, once there are any.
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
        /** IR keys learnt from the user's remote */
        public final List<ClibCmacIrKey> mKeys = new ArrayList<>();
        /** the learnt key last sent, -1 if none */
        public int mLastKey = -1;
    }

    /** Learn state 2005 carries: learnt. */
    private static final int LEARN_OK = 3;
    /** Tag of a learn under way (cancelled by jniCmacIrtKeyStop). */
    private static final Object LEARNING = new Object();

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

    /** Child lock 0 off, 1 all keys, 2 all but power; the flag only forces the command through. */
    public static int childLock(int handle, boolean force, byte mode) {
        if (mode < 0 || mode > 2) {
            return Clib.RS_INVALID_PARAM;
        }
        return command(handle, s -> s.mChildLock = mode);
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

    /**
     * Starts a code match: its steps follow as device events. The user's remote press is
     * simulated; the IR device then holds the code its air conditioner answers to
     * (com.galmevo.irrt.SimIr), or the match ends with error 8 (signal not read) if the library
     * lacks it.
     */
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
            Handler handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacksAndMessages(state);
            int[] steps = {1251, 1252, 1253, 1254, 1255};
            long at = SystemClock.uptimeMillis();
            for (int event : steps) {
                at += MATCH_STEP_MS;
                handler.postAtTime(() -> Clib.callback(event, handle, 0), state, at);
            }
            handler.postAtTime(() -> matchEnd(dev, state), state, at + MATCH_STEP_MS);
            return Clib.RS_OK;
        }
    }

    private static void matchEnd(SimDevice dev, State state) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimIr.Ac ac = SimIr.ac(dev);
            if (ac.mCode == 0) {
                state.mPair.mError = 8;
                model.post(1259, dev.mHandle, 0);
                return;
            }
            ac.mMatched = ac.mCode;
            model.post(1258, dev.mHandle, 0);
            model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
        }
    }

    /** Stops a match under way: its steps to come are dropped. */
    public static int matchStop(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null) {
                return Clib.RS_NOT_FOUND;
            }
            new Handler(Looper.getMainLooper()).removeCallbacksAndMessages(state(dev));
            model.post(1257, handle, 0);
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

    /**
     * jniCmacIrtLearn: learns the key from the user's remote a step later, under this name (a new
     * key for id 0, else learnt again), then says so (2005).
     */
    public static int learn(int handle, int keyId, String name) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (name == null || name.isEmpty() || name.length() > ClibCmacIrKey.MAX_IRT_KEY_NAME_LEN) {
                return Clib.RS_INVALID_PARAM;
            }
            State state = state(dev);
            new Handler(Looper.getMainLooper()).postAtTime(() -> {
                synchronized (model) {
                    ClibCmacIrKey key = null;
                    short top = 0;
                    for (ClibCmacIrKey k : state.mKeys) {
                        key = k.mId == keyId ? k : key;
                        top = (short) Math.max(top, k.mId);
                    }
                    if (key == null) {
                        key = new ClibCmacIrKey();
                        key.mId = (short) (top + 1);
                        key.mValid = true;
                        state.mKeys.add(key);
                    }
                    key.mKeyName = name;
                    model.post(2005, handle, LEARN_OK);
                    model.post(Clib.UE_INFO_MODIFY, handle, 0);
                }
            }, LEARNING, SystemClock.uptimeMillis() + MATCH_STEP_MS);
            return Clib.RS_OK;
        }
    }

    /** jniCmacIrtKeyTry: sends a learnt key. */
    public static int keyTry(int handle, int keyId) {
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
            for (ClibCmacIrKey k : state.mKeys) {
                if (k.mId == keyId) {
                    state.mLastKey = keyId;
                    return Clib.RS_OK;
                }
            }
            return Clib.RS_NOT_FOUND;
        }
    }

    /** jniCmacIrtKeyStop: a learn under way is dropped. */
    public static int keyStop(int handle) {
        SimModel model = SimModel.get();
        if (model.byHandle(handle) == null) {
            return Clib.RS_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).removeCallbacksAndMessages(LEARNING);
        return Clib.RS_OK;
    }

    /** Fills every ClibCmacInfo field of an info object, and its IR keys. */
    public static boolean fillInfo(SimDevice dev, Object data) {
        boolean done = false;
        for (Class<?> c = data.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getType() == ClibCmacIrKey[].class
                        && !state(dev).mKeys.isEmpty()) {
                    try {
                        List<ClibCmacIrKey> keys = new ArrayList<>();
                        for (ClibCmacIrKey k : state(dev).mKeys) {
                            keys.add(k.clone());
                        }
                        f.setAccessible(true);
                        f.set(data, keys.toArray(new ClibCmacIrKey[0]));
                    } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                        throw new IllegalStateException("cannot fill " + f, e);
                    }
                    continue;
                }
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
