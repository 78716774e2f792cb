package com.galmevo.scrm;

import com.galmevo.lnkg.SimLinkage;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.data.CLibScrmState;
import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the 4-key scene remoters of the simulated
 * network (gateway slaves of ext type 64): battery, lost flag and key names. The state goes into
 * ScrmInfo.mState when the app reads the device; changes made by the app are kept and reported
 * (UE_INFO_MODIFY). {@link #press} presses a key: the gateway runs the rules bound to it.
 */
public final class SimRemoters {
    private static final String KEY = "scene_remoter";
    public static final int KEYS = 4;

    /** One remoter's state. */
    public static final class State {
        /** Battery percent: the row's extra type if 1..100, else 80. */
        public byte mBattery;
        public boolean mLost;
        public final String[] mNames = new String[KEYS];
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof ScrmInfo) || !isRemoter(dev)) {
                    return false;
                }
                ((ScrmInfo) data).mState = toClib(state(dev));
                return true;
            }
        });
    }

    private SimRemoters() {
    }

    public static boolean isRemoter(SimDevice dev) {
        return dev.isSlave() && dev.mExt == 64;
    }

    public static State state(SimDevice dev) {
        return dev.state(KEY, () -> {
            State state = new State();
            state.mBattery = (byte) (dev.mExtra >= 1 && dev.mExtra <= 100 ? dev.mExtra : 80);
            return state;
        });
    }

    private static CLibScrmState toClib(State state) {
        CLibScrmState clib = new CLibScrmState();
        clib.mBattery = state.mBattery;
        clib.mIsLost = state.mLost;
        clib.mKeys = new CLibScrmKey[KEYS];
        for (int i = 0; i < KEYS; i++) {
            clib.mKeys[i] = new CLibScrmKey();
            clib.mKeys[i].mIsValid = state.mNames[i] != null;
            clib.mKeys[i].mName = state.mNames[i] == null ? "" : state.mNames[i];
        }
        return clib;
    }

    private static SimDevice reachableRemoter(int handle, int[] rs) {
        SimModel model = SimModel.get();
        SimDevice dev = model.byHandle(handle);
        if (dev == null || !isRemoter(dev) || !model.isVisible(dev)) {
            rs[0] = Clib.RS_NOT_FOUND;
            return null;
        }
        if (!model.reachable(dev)) {
            rs[0] = Clib.RS_OFFLINE;
            return null;
        }
        return dev;
    }

    /** jniScrmCtrl: only ACT_SC_SET_LOSS (1) is known, value 1 lost, 0 recovered. */
    public static int ctrl(int handle, byte type, int value) {
        int[] rs = {Clib.RS_OK};
        SimDevice dev = reachableRemoter(handle, rs);
        if (dev == null) {
            return rs[0];
        }
        if (type != ScrmSlave.ACT_SC_SET_LOSS) {
            return Clib.RS_NOT_SUPPORT;
        }
        state(dev).mLost = value == ScrmSlave.VALUE_SC_LOSS;
        SimModel.get().post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    /** jniScrmSetKey: keys 1..4 (top, right, bottom, left); an empty name clears the key. */
    public static int setKey(int handle, byte keyIdx, String name) {
        int[] rs = {Clib.RS_OK};
        SimDevice dev = reachableRemoter(handle, rs);
        if (dev == null) {
            return rs[0];
        }
        if (keyIdx < 1 || keyIdx > KEYS) {
            return Clib.RS_INVALID_PARAM;
        }
        state(dev).mNames[keyIdx - 1] = name == null || name.isEmpty() ? null : name;
        SimModel.get().post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    /** The remoter reports a new battery level. */
    public static void setBattery(SimDevice dev, int percent) {
        state(dev).mBattery = (byte) percent;
        SimModel.get().post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
    }

    /** A key is pressed on the remoter: the rules bound to it run in the remoter's home. */
    public static List<Integer> press(SimDevice dev, int keyIdx) {
        SimCloud.Home home = SimCloud.get().owner(dev.mMasterSn);
        return home == null ? new ArrayList<Integer>() : SimLinkage.get().pressKey(home.mHandle, dev.mSn, keyIdx);
    }
}
