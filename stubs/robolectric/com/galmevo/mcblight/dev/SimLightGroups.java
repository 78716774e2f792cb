package com.galmevo.mcblight.dev;

import android.os.SystemClock;

import com.galmevo.comm.light.SimLights;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcblight.data.ClibMcbLight;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (Robolectric only): what a gateway keeps for its lamps.
 * Light groups (type 1, a name of 1-32 bytes, lamps of that gateway; a set with id 0 makes a new
 * group), the light remotes heard while it searches (pressed with {@link #pressRemote}) and those
 * bound, and each lamp's segment switch (fenduan, light flag 0x10) and power-off memory (jiyi,
 * 0x20); the lamps can delay switching (the delay comes with each command). A command to a group or to a remote key reaches each of its lamps as
 * com.galmevo.comm.light.SimLights keeps them. The gateway's and the lamp natives' shadows call in
 * here. Its filler gives the gateway's info its groups, remotes and virtual remote pairings: it is
 * registered when this class is first used, by a native of a gateway already filled, so it runs
 * after the gateway's own filler (which makes the gateway's data anew).
 */
public final class SimLightGroups {
    /** The gateway listens for remotes now (the app's 1721). */
    public static final int EVENT_RMT_SEARCH = Clib.COMMON_UE_DEV_RC_SEARCH_START;
    /** Result of binding remotes, the error carries it (the app's 1722). */
    public static final int EVENT_RMT_BIND = Clib.COMMON_UE_DEV_RC_ADD_RET;

    private static final String KEY = "light.gateway";
    private static final String KEY_FLAGS = "light.flags";
    private static final int MAX_NAME_BYTES = 32;
    private static final int KEYS = 4;

    /** What a gateway keeps for its lamps. */
    static final class Gw {
        final List<ClibMcbGwGroup> mGroups = new ArrayList<>();
        byte mNextId = 1;
        long mSearchEndMs;
        final List<Integer> mHeard = new ArrayList<>();
        final List<Integer> mBound = new ArrayList<>();
    }

    static {
        SimModel.addFiller(SimLightGroups::fill);
    }

    private SimLightGroups() {
    }

    /** Registers the filler (see above). */
    static void init() {
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (data instanceof McbGwInfo && ((McbGwInfo) data).mGwInfo != null) {
            fillGateway(model, dev, ((McbGwInfo) data).mGwInfo);
            return true;
        }
        if (data instanceof ClibMcbLight) {
            fillLamp(dev, (ClibMcbLight) data);
            return true;
        }
        return false;
    }

    private interface GwChange {
        int apply(SimModel model, SimDevice gw, Gw state);
    }

    private static int gateway(int handle, GwChange change) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice gw = model.byHandle(handle);
            if (gw == null || gw.isSlave() || !model.isVisible(gw)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(gw)) {
                return Clib.RS_OFFLINE;
            }
            return change.apply(model, gw, gw.state(KEY, Gw::new));
        }
    }

    private static SimDevice lampOf(SimModel model, SimDevice gw, long sn) {
        SimDevice dev = model.bySn(sn);
        return dev != null && dev.isSlave() && dev.mMasterSn == gw.mSn ? dev : null;
    }

    /** jniMcbGroupSet: a new group (id 0) or the group of that id takes the name and lamps. */
    public static int setGroup(int handle, ClibMcbGwGroup group) {
        return gateway(handle, (model, gw, s) -> {
            if (group == null || group.mName == null || group.mName.isEmpty()
                    || group.mName.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > MAX_NAME_BYTES
                    || group.mSlaveSn == null || group.mSlaveSn.length == 0) {
                return Clib.RS_INVALID_PARAM;
            }
            for (long sn : group.mSlaveSn) {
                if (lampOf(model, gw, sn) == null) {
                    return Clib.RS_INVALID_PARAM;
                }
            }
            ClibMcbGwGroup kept = copy(group);
            kept.mQueryed = true;
            if (group.mId == 0) {
                kept.mId = s.mNextId++;
                s.mGroups.add(kept);
            } else {
                int at = indexOf(s, group.mId);
                if (at < 0) {
                    return Clib.RS_NOT_FOUND;
                }
                s.mGroups.set(at, kept);
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        });
    }

    /** jniMcbGroupDel */
    public static int delGroup(int handle, byte id) {
        return gateway(handle, (model, gw, s) -> {
            int at = indexOf(s, id);
            if (at < 0) {
                return Clib.RS_NOT_FOUND;
            }
            s.mGroups.remove(at);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        });
    }

    private static int indexOf(Gw s, byte id) {
        for (int i = 0; i < s.mGroups.size(); i++) {
            if (s.mGroups.get(i).mId == id) {
                return i;
            }
        }
        return -1;
    }

    private static ClibMcbGwGroup copy(ClibMcbGwGroup group) {
        ClibMcbGwGroup kept = new ClibMcbGwGroup();
        kept.mId = group.mId;
        kept.mType = group.mType;
        kept.mName = group.mName;
        kept.mQueryed = group.mQueryed;
        kept.mSlaveSn = group.mSlaveSn.clone();
        return kept;
    }

    /** jniMcbLightGroupCtrl: every lamp of the group takes the command. */
    public static int groupCtrl(int handle, byte id, byte mode, BaseLight light) {
        List<Integer> lamps = new ArrayList<>();
        int rs = gateway(handle, (model, gw, s) -> {
            int at = indexOf(s, id);
            if (at < 0) {
                return Clib.RS_NOT_FOUND;
            }
            for (long sn : s.mGroups.get(at).mSlaveSn) {
                SimDevice lamp = lampOf(model, gw, sn);
                if (lamp != null) {
                    lamps.add(lamp.mHandle);
                }
            }
            return Clib.RS_OK;
        });
        return rs == Clib.RS_OK ? each(lamps, mode, light) : rs;
    }

    /** jniMcbLightRmtCtrl: the lamps paired with this key of the remote take the command. */
    public static int remoteCtrl(int handle, int remoteId, byte key, byte mode, BaseLight light) {
        List<Integer> lamps = new ArrayList<>();
        int rs = gateway(handle, (model, gw, s) -> {
            if (!s.mBound.contains(remoteId)) {
                return Clib.RS_NOT_FOUND;
            }
            for (SimDevice dev : model.devices()) {
                if (lampOf(model, gw, dev.mSn) != null && paired(dev, remoteId, key)) {
                    lamps.add(dev.mHandle);
                }
            }
            return Clib.RS_OK;
        });
        return rs == Clib.RS_OK ? each(lamps, mode, light) : rs;
    }

    private static boolean paired(SimDevice lamp, int remoteId, byte key) {
        for (ClibMcbLightRemote r : ShadowMcbLightSlave.remotes(lamp)) {
            // key 7: all keys of the remote
            if (r.mRemoteId == remoteId && (r.mKeyId == key || key == 7)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each lamp takes the command: all of it if it is a light of its own kind, else (a group of
     * mixed lamps) the switching.
     */
    private static int each(List<Integer> lamps, byte mode, BaseLight light) {
        SimModel model = SimModel.get();
        int rs = Clib.RS_OK;
        for (int handle : lamps) {
            SimDevice lamp = model.byHandle(handle);
            BaseLight own = SimLights.state(lamp).mLight;
            int one;
            if (own == null || light == null || own.getClass() == light.getClass()) {
                one = SimLights.ctrl(handle, mode, light);
            } else {
                synchronized (model) {
                    own.mPower = light.mPower;
                    own.mPowerDelay = light.mPowerDelay;
                    model.post(Clib.UE_INFO_MODIFY, handle, 0);
                }
                one = Clib.RS_OK;
            }
            rs = one != Clib.RS_OK ? one : rs;
        }
        return rs;
    }

    /** jniMcbRmtSearch: the gateway listens for remotes for this many seconds. */
    public static int search(int handle, int seconds) {
        return gateway(handle, (model, gw, s) -> {
            if (seconds <= 0) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mSearchEndMs = SystemClock.uptimeMillis() + seconds * 1000L;
            s.mHeard.clear();
            model.post(EVENT_RMT_SEARCH, handle, 0);
            return Clib.RS_OK;
        });
    }

    /** A user presses a light remote near the gateway; false if the gateway does not listen. */
    public static boolean pressRemote(long gwSn, int remoteId) {
        SimModel model = SimModel.get();
        SimDevice gw = model.bySn(gwSn);
        return gw != null && gateway(gw.mHandle, (m, dev, s) -> {
            if (SystemClock.uptimeMillis() > s.mSearchEndMs) {
                return Clib.RS_ERROR;
            }
            if (!s.mHeard.contains(remoteId)) {
                s.mHeard.add(remoteId);
            }
            m.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
            return Clib.RS_OK;
        }) == Clib.RS_OK;
    }

    /** jniMcbRmtAdd: binds remotes the gateway heard. */
    public static int bind(int handle, int[] ids) {
        return gateway(handle, (model, gw, s) -> {
            if (ids == null || ids.length == 0) {
                return Clib.RS_INVALID_PARAM;
            }
            for (int id : ids) {
                if (!s.mHeard.contains(id)) {
                    return Clib.RS_INVALID_PARAM;
                }
            }
            for (int id : ids) {
                if (!s.mBound.contains(id)) {
                    s.mBound.add(id);
                }
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            model.post(EVENT_RMT_BIND, handle, 0);
            return Clib.RS_OK;
        });
    }

    /** jniMcbRmtDel: the remote leaves the gateway and its lamps. */
    public static int unbind(int handle, int id) {
        return gateway(handle, (model, gw, s) -> {
            if (!s.mBound.remove(Integer.valueOf(id))) {
                return Clib.RS_NOT_FOUND;
            }
            for (SimDevice dev : model.devices()) {
                if (lampOf(model, gw, dev.mSn) != null
                        && ShadowMcbLightSlave.remotes(dev).removeIf(r -> r.mRemoteId == id)) {
                    model.post(Clib.UE_INFO_MODIFY, dev.mHandle, 0);
                }
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        });
    }

    /** jniMcbSetFenduan: the lamp's segment switch and power-off memory. */
    public static int setFenduan(int handle, boolean fenduan, boolean jiyi) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice lamp = model.byHandle(handle);
            if (lamp == null || !lamp.isSlave() || !model.isVisible(lamp)) {
                return Clib.RS_NOT_FOUND;
            }
            if (!model.reachable(lamp)) {
                return Clib.RS_OFFLINE;
            }
            byte[] flags = lamp.state(KEY_FLAGS, () -> new byte[1]);
            flags[0] = (byte) ((fenduan ? BaseLight.FLAGS_FENDUAN : 0) | (jiyi ? BaseLight.FLAGS_OFF_JY : 0));
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** The lamp's switches into its light state (after SimLights filled it). */
    static void fillLamp(SimDevice lamp, ClibMcbLight info) {
        info.mSupportNewFd = true;
        byte flags = lamp.state(KEY_FLAGS, () -> new byte[1])[0];
        for (Class<?> c = info.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !BaseLight.class.isAssignableFrom(f.getType())
                        || Modifier.isAbstract(f.getType().getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    BaseLight light = (BaseLight) f.get(info);
                    if (light == null) {
                        // a lamp not switched yet reports its light as it starts, and keeps it
                        light = (BaseLight) f.getType().newInstance();
                        f.set(info, light);
                        SimLights.state(lamp).mLight = light.clone();
                    }
                    // the simulated lamps can delay their switching
                    light.mIsSupportPowerDelay = true;
                    light.mFlag = (byte) (light.mFlag & ~(BaseLight.FLAGS_FENDUAN | BaseLight.FLAGS_OFF_JY) | flags);
                } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The gateway's groups, remotes heard in its last search and remotes bound, with their lamps. */
    static void fillGateway(SimModel model, SimDevice gw, ClibMcbGw info) {
        Gw s = gw.state(KEY, Gw::new);
        info.mSupportGwRc = true;
        if (info.mVirtualRmt != null) {
            info.mVirtualRmt.mGroupLastPairTime = ShadowMcbLightSlave.virtualPairTimes(gw);
        }
        if (s.mGroups.isEmpty() && s.mHeard.isEmpty() && s.mBound.isEmpty()) {
            return;
        }
        info.mGroup = new ClibMcbGwGroup[s.mGroups.size()];
        for (int i = 0; i < info.mGroup.length; i++) {
            info.mGroup[i] = copy(s.mGroups.get(i));
        }
        info.mSearchRmts = new ClibMcbSearchRmt[s.mHeard.size()];
        for (int i = 0; i < info.mSearchRmts.length; i++) {
            info.mSearchRmts[i] = new ClibMcbSearchRmt();
            info.mSearchRmts[i].mRemoteId = s.mHeard.get(i);
        }
        info.mLampRemote = new ClibLampRemote[s.mBound.size()];
        for (int i = 0; i < info.mLampRemote.length; i++) {
            ClibLampRemote remote = new ClibLampRemote();
            remote.mRemoteId = s.mBound.get(i);
            remote.mSupportDel = true;
            remote.mRemoteKeys = new ClibLampRemoteKey[KEYS];
            for (byte k = 0; k < KEYS; k++) {
                List<Integer> handles = new ArrayList<>();
                for (SimDevice dev : model.devices()) {
                    if (lampOf(model, gw, dev.mSn) != null && paired(dev, remote.mRemoteId, k)) {
                        handles.add(dev.mHandle);
                    }
                }
                remote.mRemoteKeys[k] = new ClibLampRemoteKey();
                remote.mRemoteKeys[k].mSlaveCount = (short) handles.size();
                remote.mRemoteKeys[k].mSlaveHandle = handles.stream().mapToInt(Integer::intValue).toArray();
            }
            info.mLampRemote[i] = remote;
        }
    }
}
