package com.galmevo.hmlock.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native device library (Robolectric only): the Hema password lock under a
 * Macbee gateway (ext type 182). It has the admin password {@link #ADMIN_PWD} and keeps up to
 * {@link HmLockInfo#MAX_HMLOCK_USER_NUM} password users and one temporary password with its end
 * time. Results come as the common user events 2033 (login), 2034 (add user), 2035 (user
 * password) and 2036 (temporary password) with the lock's code as error: 0 ok, 3 conflicts with
 * the admin password, 4 the password is a user's already, 1 refused. Its history records a user's
 * opening at the door ({@link #userOpens}: type 4, value the user's raw id, one below the id the
 * lock lists) and a low battery (type 3, once the battery falls below 15 %). The lock starts again
 * as it was when the gateway's sensors do (SimSensors.restart).
 */
@Implements(McbHmLockSlave.class)
public class ShadowMcbHmLockSlave {
    public static final String ADMIN_PWD = "12345678";
    private static final String KEY = "hmlock";
    private static final String LOADED = "hm.loaded";
    private static final int RET_OK = 0;
    private static final int RET_FAIL = 1;
    private static final int RET_ADMIN_CONFLICT = 3;
    // the pages' codes: 4 the user does not exist, 5 the password is another's
    private static final int RET_NO_USER = 4;
    private static final int RET_REPEAT = 5;

    /** What the lock keeps. */
    public static final class State {
        public String mAdminPwd = ADMIN_PWD;
        public boolean mLogin;
        /** user id -> password */
        public final Map<Integer, String> mUsers = new TreeMap<>();
        public int mLastCreate = -1;
        public String mTempPwd = "";
        public int mTempEnd;
    }

    private static final int EXT_HM_LOCK = 182;
    private static final int HIS_LOW_POWER = 3;
    private static final int HIS_USER_OPEN = 4;

    static {
        SimModel.addFiller(ShadowMcbHmLockSlave::fill);
        SimSensors.addRule(EXT_HM_LOCK, (dev, name, old, value) -> {
            if ("battery".equals(name) && isLow(value) && !isLow(old)) {
                SimSensors.record(dev, HIS_LOW_POWER, value, 0, 0, -1, 0);
            }
        });
    }

    private static boolean isLow(int battery) {
        return battery > 0 && battery < 15;
    }

    /** The user the lock lists with this id opens the door with their password. */
    public static void userOpens(long sn, int userId) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimSensors.record(model.bySn(sn), HIS_USER_OPEN, userId - 1, 0, 0, -1, 0);
        }
    }

    /** The lock's state, fresh after its gateway's sensors restarted. */
    public static State state(SimDevice dev) {
        Map<String, Integer> readings = SimSensors.readings(dev);
        if (!readings.containsKey(LOADED)) {
            readings.put(LOADED, 1);
            State fresh = new State();
            State kept = dev.state(KEY, State::new);
            kept.mAdminPwd = fresh.mAdminPwd;
            kept.mLogin = false;
            kept.mUsers.clear();
            kept.mLastCreate = -1;
            kept.mTempPwd = "";
            kept.mTempEnd = 0;
        }
        return dev.state(KEY, State::new);
    }

    @Implementation
    protected static int jniLoginAdmin(int handle, String pwd) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            State state = state(dev);
            state.mLogin = state.mAdminPwd.equals(pwd);
            model.post(Clib.COMM_UE_HMLOCK_LOGIN_RET, handle, state.mLogin ? RET_OK : RET_FAIL);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniSetTempPwd(int handle, int time, String pwd) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            State state = state(dev);
            int ret = RET_OK;
            if (time <= 0) {
                state.mTempPwd = "";
                state.mTempEnd = 0;
            } else if (state.mAdminPwd.equals(pwd)) {
                ret = RET_ADMIN_CONFLICT;
            } else {
                state.mTempPwd = pwd;
                state.mTempEnd = SimSensors.now() + time;
            }
            model.post(Clib.COMM_UE_HMLOCK_SET_TEMP_PWD_RET, handle, ret);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniAddPwdUser(int handle, byte originId, String pwd) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            State state = state(dev);
            int ret = checkPwd(state, pwd, -1);
            if (ret == RET_OK && state.mUsers.size() >= HmLockInfo.MAX_HMLOCK_USER_NUM) {
                ret = RET_FAIL;
            }
            if (ret == RET_OK) {
                int id = 0;
                while (state.mUsers.containsKey(id)) {
                    id++;
                }
                state.mUsers.put(id, pwd);
                state.mLastCreate = id;
            }
            model.post(Clib.COMM_UE_HMLOCK_ADD_USER_RET, handle, ret);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniModUserPwd(int handle, byte originId, String pwd) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            State state = state(dev);
            int ret = state.mUsers.containsKey((int) originId) ? checkPwd(state, pwd, originId) : RET_NO_USER;
            if (ret == RET_OK) {
                state.mUsers.put((int) originId, pwd);
            }
            model.post(Clib.COMM_UE_HMLOCK_MOD_USER_PWD_RET, handle, ret);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniDelPwdUser(int handle, byte originId) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (state(dev).mUsers.remove((int) originId) == null) {
                return Clib.RS_INVALID_PARAM;
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    /** A user's password may be neither the admin's nor another user's. */
    private static int checkPwd(State state, String pwd, int self) {
        if (pwd == null || pwd.length() < HmLockInfo.MIN_HMLOCK_PASSWD_LEN
                || pwd.length() > HmLockInfo.MAX_HMLOCK_PASSWD_LEN) {
            return RET_FAIL;
        }
        if (state.mAdminPwd.equals(pwd)) {
            return RET_ADMIN_CONFLICT;
        }
        for (Map.Entry<Integer, String> user : state.mUsers.entrySet()) {
            if (user.getKey() != self && user.getValue().equals(pwd)) {
                return RET_REPEAT;
            }
        }
        return RET_OK;
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof HmLockInfo) || !dev.isSlave()) {
            return false;
        }
        HmLockInfo info = (HmLockInfo) data;
        State state = state(dev);
        info.mBattery = SimSensors.battery(dev);
        info.mSupportMaxUserNum = HmLockInfo.MAX_HMLOCK_USER_NUM;
        info.mHasAdminPwd = !state.mAdminPwd.isEmpty();
        info.mLastCreateUserId = state.mLastCreate;
        info.mTempPwd = state.mTempPwd;
        info.mTempPwdTime = state.mTempEnd;
        info.mLockUsers = new ClibHmLockUser[state.mUsers.size()];
        int i = 0;
        for (Integer id : state.mUsers.keySet()) {
            ClibHmLockUser user = new ClibHmLockUser();
            user.mValid = true;
            user.mUserId = id.byteValue();
            info.mLockUsers[i++] = user;
        }
        return true;
    }
}
