package com.galmevo.curtain;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

/**
 * Stand-in for the native device library (tests only): the curtain motors (Wi-Fi and gateway).
 * A motor moves to the position it is sent ({@link #STEP} percent every {@link #STEP_MS} of
 * simulated time, telling the app each step) and keeps its opening type and direction, trip
 * limits, run mode, speed and hand pull. Fills the ClibCurtain of McbCurtainInfo and
 * WifiCurtainInfo.
 */
public final class SimCurtain {
    static final int STEP = 10;
    static final long STEP_MS = 500;
    private static final String KEY = "curtain";

    /** One motor. */
    public static final class State {
        public byte mIndex = ClibCurtain.DEV_CURTAIN;
        public byte mType = ClibCurtain.CURTAIN_LEFT_RIGHT;
        public byte mDir = ClibCurtain.DIR_NORMAL;
        public int mPercent;
        public int mTarget;
        public byte mStatus = ClibCurtain.STAT_STOP;
        public byte mMoveType = ClibCurtain.MOVE_TYPE_LNKG;
        public byte mSpeed = ClibCurtain.TYPE_SPEED_LOW;
        public byte mHandPull = ClibCurtain.VALUE_HAND_PUSH_ENABLE;
        public int mLimitLow;
        public int mLimitHigh = 100;
        public byte mBattery = 60;
        public boolean mLimitsSet = true;
        Runnable mMotion;
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private SimCurtain() {
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, () -> {
            State s = new State();
            s.mLimitsSet = SimIr.curtainLimitsSet(dev.mSn);
            return s;
        });
    }

    /** Fills the curtain data of a curtain's info. */
    public static boolean fill(SimDevice dev, Object data) {
        ClibCurtain curtain = new ClibCurtain();
        if (data instanceof McbCurtainInfo) {
            ((McbCurtainInfo) data).mCurtain = curtain;
        } else if (data instanceof WifiCurtainInfo) {
            ((WifiCurtainInfo) data).mCurtain = curtain;
        } else {
            return false;
        }
        State s = state(dev);
        curtain.mMagic = (int) (dev.mSn % 100000000L);
        curtain.mIndex = s.mIndex;
        curtain.mStatus = s.mStatus;
        curtain.mPercent = (byte) s.mPercent;
        curtain.mType = s.mType;
        curtain.mSupportDir = ClibCurtain.DIR_SUPPORT;
        curtain.mDir = s.mDir;
        curtain.mRollType = ClibCurtain.MOTOR_TYPE_UP_DOWN;
        curtain.isSupportLimit = true;
        curtain.isLimitLowSet = s.mLimitsSet;
        curtain.isLimitHighSet = s.mLimitsSet;
        curtain.mLimitLowValue = s.mLimitLow;
        curtain.mLimitHighValue = s.mLimitHigh;
        curtain.mMoveType = s.mMoveType;
        curtain.mSpeed = s.mSpeed;
        curtain.mHandPull = s.mHandPull;
        curtain.mBattery = s.mBattery;
        return true;
    }

    public interface Change {
        int apply(State state);
    }

    public static int command(int handle, Change change) {
        return SimIr.command(handle, dev -> change.apply(state(dev)));
    }

    /** Open (0), close (1) or stop (3). */
    public static int setStatus(int handle, byte status) {
        return command(handle, s -> {
            switch (status) {
                case ClibCurtain.STAT_OPEN:
                    return moveTo(handle, s, 100);
                case ClibCurtain.STAT_CLOSE:
                    return moveTo(handle, s, 0);
                case ClibCurtain.STAT_STOP:
                    stop(s);
                    return Clib.RS_OK;
                default:
                    return Clib.RS_INVALID_PARAM;
            }
        });
    }

    public static int setLocation(int handle, byte percent) {
        return command(handle, s -> percent < 0 || percent > 100 ? Clib.RS_INVALID_PARAM : moveTo(handle, s, percent));
    }

    /** What the motor drives (0 curtain, 1 screen) and its opening type (0 left-right, 1 up-down). */
    public static int setType(int handle, byte index, byte type) {
        return command(handle, s -> {
            if ((index != ClibCurtain.DEV_CURTAIN && index != ClibCurtain.DEV_SCREEN)
                    || (type != ClibCurtain.CURTAIN_LEFT_RIGHT && type != ClibCurtain.CURTAIN_UP_DOWN)) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mIndex = index;
            s.mType = type;
            return Clib.RS_OK;
        });
    }

    public static int setDir(int handle, byte dir) {
        return command(handle, s -> {
            if (dir != ClibCurtain.DIR_NORMAL && dir != ClibCurtain.DIR_REVERSE) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mDir = dir;
            return Clib.RS_OK;
        });
    }

    private static void stop(State s) {
        if (s.mMotion != null) {
            sHandler.removeCallbacks(s.mMotion);
            s.mMotion = null;
        }
        s.mTarget = s.mPercent;
        s.mStatus = ClibCurtain.STAT_STOP;
    }

    /** Starts the motor toward a position; it arrives step by step. */
    private static int moveTo(int handle, State s, int target) {
        stop(s);
        s.mTarget = target;
        if (target == s.mPercent) {
            return Clib.RS_OK;
        }
        s.mStatus = target > s.mPercent ? ClibCurtain.STAT_OPEN : ClibCurtain.STAT_CLOSE;
        s.mMotion = new Runnable() {
            @Override
            public void run() {
                synchronized (SimModel.get()) {
                    int dist = s.mTarget - s.mPercent;
                    s.mPercent += Math.max(-STEP, Math.min(STEP, dist));
                    if (s.mPercent == s.mTarget) {
                        s.mStatus = ClibCurtain.STAT_STOP;
                        s.mMotion = null;
                    } else {
                        sHandler.postDelayed(this, STEP_MS);
                    }
                }
                Clib.callback(Clib.UE_INFO_MODIFY, handle, 0);
            }
        };
        sHandler.postDelayed(s.mMotion, STEP_MS);
        return Clib.RS_OK;
    }
}
