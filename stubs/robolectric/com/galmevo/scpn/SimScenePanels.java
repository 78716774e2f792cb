package com.galmevo.scpn;

import com.galmevo.lnkg.SimLinkage;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.data.CLibScpnState;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the scene panels of the simulated network
 * (gateway slaves of ext type 99/117 CP, 154 T10, 179 YS), with the names their keys hold. The
 * panel's state goes into ScpnInfo.mState when the app reads the device; a key name set by the
 * app is kept and the library reports the change (UE_INFO_MODIFY). {@link #press} presses a key
 * on the panel: the gateway runs the rules bound to it.
 */
public final class SimScenePanels {
    private static final String KEY = "scene_panel";

    /** Key names of one panel, null for a key without one. */
    public static final class State {
        public final String[] mNames;

        State(int keyCount) {
            mNames = new String[keyCount];
        }
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof ScpnInfo) || !isPanel(dev)) {
                    return false;
                }
                ((ScpnInfo) data).mState = toClib(state(dev));
                return true;
            }
        });
    }

    private SimScenePanels() {
    }

    public static boolean isPanel(SimDevice dev) {
        return dev.isSlave() && (dev.mExt == 99 || dev.mExt == 117 || dev.mExt == 154 || dev.mExt == 179);
    }

    /** Keys: an extra type of 1..9 in devices.txt, else CP 6, T10 4, YS 6. */
    public static State state(SimDevice dev) {
        return dev.state(KEY, () -> new State(dev.mExtra >= 1 && dev.mExtra <= 9 ? dev.mExtra
                : dev.mExt == 154 ? 4 : 6));
    }

    private static CLibScpnState toClib(State state) {
        CLibScpnState clib = new CLibScpnState();
        clib.mKeyCount = state.mNames.length;
        clib.mKeys = new CLibScpnKey[state.mNames.length];
        for (int i = 0; i < state.mNames.length; i++) {
            clib.mKeys[i] = new CLibScpnKey();
            clib.mKeys[i].mIsValid = state.mNames[i] != null;
            clib.mKeys[i].mName = state.mNames[i] == null ? "" : state.mNames[i];
        }
        return clib;
    }

    /** jniScpnSetKey: an empty name clears the key. */
    public static int setKey(int handle, byte keyId, String name) {
        SimModel model = SimModel.get();
        SimDevice dev = model.byHandle(handle);
        if (dev == null || !isPanel(dev) || !model.isVisible(dev)) {
            return Clib.RS_NOT_FOUND;
        }
        if (!model.reachable(dev)) {
            return Clib.RS_OFFLINE;
        }
        State state = state(dev);
        if (keyId < 1 || keyId > state.mNames.length) {
            return Clib.RS_INVALID_PARAM;
        }
        state.mNames[keyId - 1] = name == null || name.isEmpty() ? null : name;
        model.post(Clib.UE_INFO_MODIFY, handle, 0);
        return Clib.RS_OK;
    }

    /** A key is pressed on the panel: the rules bound to it run in the panel's home. */
    public static List<Integer> press(SimDevice dev, int keyId) {
        SimCloud.Home home = SimCloud.get().owner(dev.mMasterSn);
        return home == null ? new ArrayList<Integer>() : SimLinkage.get().pressKey(home.mHandle, dev.mSn, keyId);
    }
}
