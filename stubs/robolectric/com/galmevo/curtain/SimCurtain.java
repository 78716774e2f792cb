package com.galmevo.curtain;

import android.os.Handler;
import android.os.Looper;

import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.irrt.SimIr;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the curtain motors (Wi-Fi and gateway).
 * A motor moves to the position it is sent ({@link #STEP} percent every {@link #STEP_MS} of
 * simulated time, telling the app each step) and keeps its opening type and direction, trip
 * limits, run mode, speed and hand pull. A gateway motor pairs RF remote keys (A 0, B 1) of the
 * curtain remotes its gateway heard ({@link #pressRemote}), at most {@link #MAX_REMOTES}. Fills
 * the ClibCurtain of McbCurtainInfo and WifiCurtainInfo.
 */
public final class SimCurtain {
    static final int STEP = 10;
    static final long STEP_MS = 500;
    private static final String KEY = "curtain";
    /** remote keys a gateway motor pairs */
    static final int MAX_REMOTES = 2;
    /** a curtain remote among those a gateway heard */
    private static final byte RMT_CURTAIN = 2;
    private static final String KEY_HEARD = "curtain.heard";
    private static boolean sGatewayFiller;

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
        /** paired remote keys: {remote id, key} */
        public final List<int[]> mRemotes = new ArrayList<>();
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
        if (data instanceof McbCurtainInfo) {
            McbCurtainInfo info = (McbCurtainInfo) data;
            info.mSupportRemote = true;
            info.mMaxRemoteNum = MAX_REMOTES;
            info.mRemotes = new ClibMcbCommRemote[s.mRemotes.size()];
            for (int i = 0; i < info.mRemotes.length; i++) {
                info.mRemotes[i] = new ClibMcbCommRemote();
                info.mRemotes[i].mRemoteId = s.mRemotes.get(i)[0];
                info.mRemotes[i].mKeyId = (byte) s.mRemotes.get(i)[1];
            }
        }
        return true;
    }

    private static List<Integer> heard(SimDevice gw) {
        return gw.state(KEY_HEARD, ArrayList::new);
    }

    /**
     * A user presses a curtain remote near a gateway, which lists it among the remotes it heard;
     * false if the gateway cannot be reached. The gateway's filler for it comes after those that
     * make the gateway's remote list (its own and the light remotes').
     */
    public static boolean pressRemote(long gwSn, int remoteId) {
        try {
            Class.forName("com.galmevo.mcblight.dev.SimLightGroups");
        } catch (ClassNotFoundException e) {
            // no light remotes in this build
        }
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice gw = model.bySn(gwSn);
            if (gw == null || !model.reachable(gw)) {
                return false;
            }
            if (!sGatewayFiller) {
                sGatewayFiller = true;
                SimModel.addFiller((m, dev, data) -> fillGateway(dev, data));
            }
            if (!heard(gw).contains(remoteId)) {
                heard(gw).add(remoteId);
            }
            model.post(Clib.UE_INFO_MODIFY, gw.mHandle, 0);
            return true;
        }
    }

    /** Adds the curtain remotes a gateway heard to its search results. */
    private static boolean fillGateway(SimDevice gw, Object data) {
        if (!(data instanceof McbGwInfo) || ((McbGwInfo) data).mGwInfo == null || heard(gw).isEmpty()) {
            return false;
        }
        List<ClibMcbSearchRmt> found = new ArrayList<>();
        ClibMcbSearchRmt[] before = ((McbGwInfo) data).mGwInfo.mSearchRmts;
        for (int i = 0; before != null && i < before.length; i++) {
            found.add(before[i]);
        }
        for (int id : heard(gw)) {
            ClibMcbSearchRmt rmt = new ClibMcbSearchRmt();
            rmt.mRemoteId = id;
            rmt.mRemoteType = RMT_CURTAIN;
            found.add(rmt);
        }
        ((McbGwInfo) data).mGwInfo.mSearchRmts = found.toArray(new ClibMcbSearchRmt[0]);
        return true;
    }

    /** Pairs a key of a remote the motor's gateway heard. */
    public static int setRemote(int handle, int remoteId, byte key) {
        return SimIr.command(handle, dev -> {
            State s = state(dev);
            SimDevice gw = SimModel.get().bySn(dev.mMasterSn);
            if (gw == null || !heard(gw).contains(remoteId) || (key != 0 && key != 1)) {
                return Clib.RS_INVALID_PARAM;
            }
            for (int[] rmt : s.mRemotes) {
                if (rmt[0] == remoteId && rmt[1] == key) {
                    return Clib.RS_OK;
                }
            }
            if (s.mRemotes.size() >= MAX_REMOTES) {
                return Clib.RS_DATA_TOO_BIG;
            }
            s.mRemotes.add(new int[]{remoteId, key});
            return Clib.RS_OK;
        });
    }

    public static int delRemote(int handle, int remoteId, byte key) {
        return command(handle, s -> s.mRemotes.removeIf(rmt -> rmt[0] == remoteId && rmt[1] == key)
                ? Clib.RS_OK : Clib.RS_NOT_FOUND);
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
