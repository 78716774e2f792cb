package com.galmevo.mcblight.dev;

import com.galmevo.comm.light.SimLights;
import com.galmevo.mcblight.data.ClibMcbLight;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the remotes a gateway lamp is paired with.
 * Each lamp keeps one key (A-D, 0-3) per remote id; pairing again with the same remote moves it to
 * the new key. The lamp's info gets the list back (ClibMcbLight.mRemotes), the lamp's own light
 * state is com.galmevo.comm.light.SimLights'. The gateway's virtual remote has keys A-D: pairing a
 * key sends its code, which the gateway's lamps that are on then learn (as a lamp in its pairing
 * window would), and the key's time of pairing goes to the gateway's info; the key then switches
 * those lamps. Groups, light remotes of the gateway and the lamps' switches: SimLightGroups.
 */
@Implements(McbLightSlave.class)
public class ShadowMcbLightSlave {
    private static final String KEY = "light.remotes";
    private static final String KEY_VIRTUAL = "light.virtual.remote";
    private static final int VIRTUAL_KEYS = 4;

    /** A gateway's virtual remote: per key, when it was paired and the lamps that learnt it. */
    static final class VirtualRmt {
        final int[] mPairTime = new int[VIRTUAL_KEYS];
        final List<List<SimDevice>> mLamps = new ArrayList<>();

        VirtualRmt() {
            for (int i = 0; i < VIRTUAL_KEYS; i++) {
                mLamps.add(new ArrayList<>());
            }
        }
    }

    static {
        SimModel.addFiller(ShadowMcbLightSlave::fill);
    }

    static List<ClibMcbLightRemote> remotes(SimDevice dev) {
        return dev.state(KEY, ArrayList::new);
    }

    @Implementation
    protected static int jniMcbLightRmtSetGroup(int handle, int remoteId, int keyId) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !dev.isSlave() || !model.isVisible(dev)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            if (keyId < ClibMcbLightRemote.SF_REMOTE_KEY_A || keyId > ClibMcbLightRemote.SF_REMOTE_KEY_D) {
                return Clib.RS_INVALID_PARAM;
            }
            List<ClibMcbLightRemote> remotes = remotes(dev);
            ClibMcbLightRemote paired = null;
            for (ClibMcbLightRemote r : remotes) {
                if (r.mRemoteId == remoteId) {
                    paired = r;
                }
            }
            if (paired == null) {
                paired = new ClibMcbLightRemote();
                paired.mRemoteId = remoteId;
                remotes.add(paired);
            }
            paired.mKeyId = (byte) keyId;
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** When each key of the gateway's virtual remote was paired (0: never). */
    static int[] virtualPairTimes(SimDevice gw) {
        return gw.state(KEY_VIRTUAL, VirtualRmt::new).mPairTime.clone();
    }

    private interface VirtualChange {
        int apply(SimModel model, SimDevice gw, VirtualRmt rmt);
    }

    private static int virtual(int gwHandle, int key, VirtualChange change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice gw = model.byHandle(gwHandle);
            if (gw == null || gw.isSlave() || !model.isVisible(gw)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(gw)) {
                return Clib.RS_OFFLINE;
            }
            if (key < 0 || key >= VIRTUAL_KEYS) {
                return Clib.RS_INVALID_PARAM;
            }
            SimLightGroups.init();
            return change.apply(model, gw, gw.state(KEY_VIRTUAL, VirtualRmt::new));
        }
    }

    @Implementation
    protected static int jniMcbVirtualRmtMatch(int devLinker, boolean isIrRmv, byte remoteId, byte keyId) {
        return virtual(devLinker, remoteId, (model, gw, rmt) -> {
            if (!isIrRmv) {
                // stopping: what was learnt stays
                return Clib.RS_OK;
            }
            List<SimDevice> lamps = rmt.mLamps.get(remoteId);
            lamps.clear();
            for (SimDevice dev : model.devices()) {
                SimLights.State light = SimLights.state(dev);
                if (dev.isSlave() && dev.mMasterSn == gw.mSn && light.mLight != null && light.mLight.mPower) {
                    lamps.add(dev);
                }
            }
            rmt.mPairTime[remoteId] = (int) (System.currentTimeMillis() / 1000);
            model.post(Clib.UE_INFO_MODIFY, devLinker, 0);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniMcbVirtualRmtOnoff(int devLinker, byte remoteId, boolean on) {
        return virtual(devLinker, remoteId, (model, gw, rmt) -> {
            if (rmt.mPairTime[remoteId] == 0) {
                return Clib.RS_INVALID_PARAM;
            }
            for (SimDevice lamp : rmt.mLamps.get(remoteId)) {
                SimLights.state(lamp).mLight.mPower = on;
                model.post(Clib.UE_INFO_MODIFY, lamp.mHandle, 0);
            }
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniMcbVirtualRmtClearCode(int devLinker, boolean isClearAll) {
        return virtual(devLinker, 0, (model, gw, rmt) -> {
            for (int i = 0; i < VIRTUAL_KEYS; i++) {
                rmt.mPairTime[i] = 0;
                rmt.mLamps.get(i).clear();
            }
            model.post(Clib.UE_INFO_MODIFY, devLinker, 0);
            return Clib.RS_OK;
        });
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof ClibMcbLight)) {
            return false;
        }
        List<ClibMcbLightRemote> remotes = remotes(dev);
        ClibMcbLightRemote[] out = new ClibMcbLightRemote[remotes.size()];
        try {
            for (int i = 0; i < out.length; i++) {
                out[i] = remotes.get(i).clone();
            }
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        ((ClibMcbLight) data).mRemotes = out;
        SimLightGroups.fillLamp(dev, (ClibMcbLight) data);
        return true;
    }
}
