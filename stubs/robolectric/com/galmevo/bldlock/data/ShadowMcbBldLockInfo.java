package com.galmevo.bldlock.data;

import com.galmevo.bldlock.dev.McbBldLockDevType;
import com.galmevo.bldlock.impl.McbBldLockHisRecdParser;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the BLD door lock under a Macbee
 * gateway (ext type 45). Its admin password is {@link #ADMIN_PWD}. Remote unlocking takes the
 * admin password or a valid temporary one; a temporary password is made only with the admin
 * password and keeps its uses and end time. Results come as the common user events 2077
 * (unlock) and 2078 (temporary password) with the lock's code as error (LockErrCode: 1 ok,
 * 2 bad password); each remote opening is recorded in the lock's history (curve: the app's opening,
 * 0x8A), and so is a low battery, once the battery falls below 15 % (curve: alarm 17, kind 3, also
 * pushed as common alarm 17 value 3). Its keys are a password
 * (0x0C0001, a user), a fingerprint (0x0B0001) and a card (0x0E0001); a key is bound to a user
 * (its parent) or to none (0).
 */
@Implements(McbBldLockInfo.class)
public class ShadowMcbBldLockInfo {
    public static final String ADMIN_PWD = "12345678";
    private static final String KEY = "bldlock";
    private static final String LOADED = "bld.loaded";
    private static final int HIS_REMOTE_OPEN = 1;
    private static final int HIS_ALARM = 2;

    /** What the lock keeps. */
    public static final class State {
        public String mTempPwd = "";
        public int mTempCnt;
        public int mTempEnd;
        public int mOpens;
        /** Each key's user (0: a user itself), in the lock's order. */
        public final java.util.Map<Integer, Integer> mParents = new java.util.LinkedHashMap<>();
    }

    public static final int KEY_PWD = 0x0C0001;
    public static final int KEY_FINGER = 0x0B0001;
    public static final int KEY_CARD = 0x0E0001;

    static {
        SimModel.addFiller(ShadowMcbBldLockInfo::fill);
        SimSensors.addRule(McbBldLockDevType.EXTTYPE_BLD_LOCK, (dev, name, old, value) -> {
            if ("battery".equals(name) && isLow(value) && !isLow(old)) {
                SimSensors.record(dev, HIS_ALARM, 1, 0, 0, McbBldLockHisRecdParser.TYPE_LOCK_ALARM,
                        McbBldLockHisRecdParser.TYPE_ALARM_LOW_POWER).mCurve = new byte[]{
                        McbBldLockHisRecdParser.TYPE_LOCK_ALARM, McbBldLockHisRecdParser.TYPE_ALARM_LOW_POWER, 0, 0};
            }
        });
    }

    private static boolean isLow(int battery) {
        return battery > 0 && battery < 15;
    }

    /** The lock's state, fresh after its gateway's sensors restarted. */
    public static State state(SimDevice dev) {
        State state = dev.state(KEY, State::new);
        if (!SimSensors.readings(dev).containsKey(LOADED)) {
            SimSensors.keep(dev, LOADED, 1);
            state.mTempPwd = "";
            state.mTempCnt = 0;
            state.mTempEnd = 0;
            state.mOpens = 0;
            state.mParents.clear();
            state.mParents.put(KEY_PWD, 0);
            state.mParents.put(KEY_FINGER, 0);
            state.mParents.put(KEY_CARD, 0);
        }
        return state;
    }

    @Implementation
    protected static int jniRemoteUnlock(int handle, String pwd) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            State state = state(dev);
            boolean temp = !state.mTempPwd.isEmpty() && state.mTempPwd.equals(pwd)
                    && state.mTempCnt > 0 && SimSensors.now() < state.mTempEnd;
            if (!ADMIN_PWD.equals(pwd) && !temp) {
                model.post(Clib.COMMON_UE_L11LOCK_UNLOCK_RET, handle, LockErrCode.ERR_BAD_PWD);
                return Clib.RS_OK;
            }
            if (temp) {
                state.mTempCnt--;
            }
            state.mOpens++;
            SimSensors.record(dev, HIS_REMOTE_OPEN, 1, 0, 0, -1, 0).mCurve =
                    new byte[]{(byte) McbBldLockHisRecdParser.TYPE_LOCK_APP, 0, 0, 0};
            model.post(Clib.COMMON_UE_L11LOCK_UNLOCK_RET, handle, LockErrCode.ERR_OK);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniSetTempPwd(int handle, String adminPwd, String pwd, int count, int secs) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (!ADMIN_PWD.equals(adminPwd)) {
                model.post(Clib.COMMON_UE_L11LOCK_SET_TEMP_PWD_RET, handle, LockErrCode.ERR_BAD_PWD);
                return Clib.RS_OK;
            }
            if (pwd == null || pwd.length() < ClibBldLockStat.PWD_LENGTH_MIN || count <= 0 || secs <= 0) {
                model.post(Clib.COMMON_UE_L11LOCK_SET_TEMP_PWD_RET, handle, LockErrCode.ERR_INVALID_PARAM);
                return Clib.RS_OK;
            }
            State state = state(dev);
            state.mTempPwd = pwd;
            state.mTempCnt = count;
            state.mTempEnd = SimSensors.now() + secs;
            model.post(Clib.COMMON_UE_L11LOCK_SET_TEMP_PWD_RET, handle, LockErrCode.ERR_OK);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniBindLockKey(int handle, int keyId, int userId) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            State state = state(dev);
            if (!state.mParents.containsKey(keyId) || keyId == userId
                    || (userId != 0 && !state.mParents.containsKey(userId))) {
                return Clib.RS_INVALID_PARAM;
            }
            state.mParents.put(keyId, userId);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbBldLockInfo) || !dev.isSlave()) {
            return false;
        }
        State state = state(dev);
        ClibBldLockStat stat = new ClibBldLockStat();
        stat.mBattery = SimSensors.battery(dev);
        stat.mTempPwd = state.mTempPwd;
        stat.mRemainTempCnt = state.mTempCnt;
        stat.mEndTimeUtc = state.mTempEnd;
        ((McbBldLockInfo) data).mStat = stat;
        ClibBldLockKey[] keys = new ClibBldLockKey[state.mParents.size()];
        int i = 0;
        for (java.util.Map.Entry<Integer, Integer> e : state.mParents.entrySet()) {
            keys[i] = new ClibBldLockKey();
            keys[i].mKeyId = e.getKey();
            keys[i++].mParentId = e.getValue();
        }
        ((McbBldLockInfo) data).mKeys = keys;
        return true;
    }
}
