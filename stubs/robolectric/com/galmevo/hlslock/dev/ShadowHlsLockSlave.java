package com.galmevo.hlslock.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the native device library (Robolectric only): the HLS door lock under a Macbee
 * gateway (ext type 190). It has user 1 (admin, a password) and user 2 (a password and a
 * fingerprint); a key of a user can be frozen and thawed (jniFreezeUser with the key type as
 * command). It keeps its settings (auto-lock, hold time, language, volume, pushes) and answers a
 * state query with a data change. Its history holds {@link #OPENINGS} openings (user 2 by
 * fingerprint, one a day), newest first; a history query answers COMM_UE_HLS_HIS with the page
 * asked for in the lock's data. Everything starts again when its gateway's sensors do.
 */
@Implements(HlsLockSlave.class)
public class ShadowHlsLockSlave {
    public static final byte KEY_PWD = (byte) 0x80;
    public static final byte KEY_FINGER = (byte) 0x90;
    private static final String KEY = "hlslock";
    private static final String LOADED = "hls.loaded";
    public static final int OPENINGS = 8;

    static {
        SimModel.addFiller(ShadowHlsLockSlave::fill);
    }

    /** The frozen keys, as "user:type", fresh after the gateway's sensors restarted. */
    public static Set<String> frozen(SimDevice dev) {
        Set<String> frozen = dev.state(KEY, HashSet::new);
        if (!SimSensors.readings(dev).containsKey(LOADED)) {
            SimSensors.keep(dev, LOADED, 1);
            frozen.clear();
        }
        return frozen;
    }

    @Implementation
    protected static int jniQueryState(int hdl) {
        return setting(hdl, null, 0);
    }

    @Implementation
    protected static int jniFreezeUser(int hdl, short id, byte cmd, byte status) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, hdl, rc);
            if (dev == null) {
                return rc[0];
            }
            if (id != 2 || (cmd != KEY_PWD && cmd != KEY_FINGER)) {
                return Clib.RS_INVALID_PARAM;
            }
            if (status != 0) {
                frozen(dev).add(id + ":" + cmd);
            } else {
                frozen(dev).remove(id + ":" + cmd);
            }
            model.post(Clib.UE_INFO_MODIFY, hdl, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniQueryHistory(int hdl, short id, byte cnt) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, hdl, rc);
            if (dev == null) {
                return rc[0];
            }
            if (id < 0 || cnt <= 0) {
                return Clib.RS_INVALID_PARAM;
            }
            List<ClibHlsLockHistory> page = dev.state("hls.page", ArrayList::new);
            page.clear();
            for (int i = id; i < id + cnt && i < OPENINGS; i++) {
                ClibHlsLockHistory item = new ClibHlsLockHistory();
                item.mId = 2;
                item.mKeyType = KEY_FINGER;
                // minutes since 2016-01-01, the newest first
                item.mTime = 24 * 60 * (1000 - i);
                page.add(item);
            }
            // the page comes with the lock's data
            model.post(Clib.UE_INFO_MODIFY, hdl, 0);
            model.post(Clib.COMM_UE_HLS_HIS, hdl, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniSetAutoLock(int hdl, boolean enable) {
        return setting(hdl, "hls.autolock", enable ? 1 : 0);
    }

    @Implementation
    protected static int jniSetLanguage(int hdl, byte lang) {
        return setting(hdl, "hls.lang", lang);
    }

    @Implementation
    protected static int jniSetVolume(int hdl, byte volume) {
        return setting(hdl, "hls.volume", volume);
    }

    @Implementation
    protected static int jniSetUnlockHoldTime(int hdl, byte time) {
        return setting(hdl, "hls.hold", time);
    }

    @Implementation
    protected static int jniSetUnlockPushEnable(int hdl, boolean enable) {
        return setting(hdl, "hls.unlockpush", enable ? 1 : 0);
    }

    @Implementation
    protected static int jniSetDoorbellPushEnable(int hdl, boolean enable) {
        return setting(hdl, "hls.bellpush", enable ? 1 : 0);
    }

    /** Keeps a setting (none for a query) and tells the app the lock's data changed. */
    private static int setting(int hdl, String name, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, hdl, rc);
            if (dev == null) {
                return rc[0];
            }
            if (name != null) {
                SimSensors.keep(dev, name, value);
            }
            model.post(Clib.UE_INFO_MODIFY, hdl, 0);
            return Clib.RS_OK;
        }
    }

    private static ClibHlsLockUser user(SimDevice dev, int id, boolean admin, byte... keyTypes) {
        ClibHlsLockUser user = new ClibHlsLockUser();
        user.mValid = true;
        user.mId = (short) id;
        user.mIsAdmin = admin;
        user.mKeys = new ClibHlsLockKey[keyTypes.length];
        for (int i = 0; i < keyTypes.length; i++) {
            ClibHlsLockKey key = new ClibHlsLockKey();
            key.mKeyType = keyTypes[i];
            key.mKeyNum = 1;
            key.mIsFreezed = frozen(dev).contains(id + ":" + keyTypes[i]);
            user.mKeys[i] = key;
        }
        return user;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof HlsLockInfo) || !dev.isSlave()) {
            return false;
        }
        HlsLockInfo info = (HlsLockInfo) data;
        ClibHlsLockStat stat = new ClibHlsLockStat();
        stat.mStatValid = true;
        stat.mLockStat = SimSensors.get(dev, "door", 0) == 0;
        stat.mBattery = SimSensors.battery(dev);
        stat.mAutoLock = SimSensors.get(dev, "hls.autolock", 1) != 0;
        stat.mLanguage = (byte) SimSensors.get(dev, "hls.lang", 1);
        stat.mVolume = (byte) SimSensors.get(dev, "hls.volume", 2);
        stat.mUnlockHoldTime = (byte) SimSensors.get(dev, "hls.hold", 5);
        stat.mUnlockPushEnable = SimSensors.get(dev, "hls.unlockpush", 1) != 0;
        stat.mDoorBellPushEnable = SimSensors.get(dev, "hls.bellpush", 1) != 0;
        info.mStat = stat;
        info.mUsers = new ClibHlsLockUser[]{user(dev, 1, true, KEY_PWD), user(dev, 2, false, KEY_PWD, KEY_FINGER)};
        info.mHisItems = dev.state("hls.page", ArrayList<ClibHlsLockHistory>::new).toArray(new ClibHlsLockHistory[0]);
        return true;
    }
}
