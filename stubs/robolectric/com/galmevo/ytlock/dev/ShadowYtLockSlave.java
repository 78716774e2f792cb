package com.galmevo.ytlock.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;
import com.galmevo.ytlock.data.CLibYtLockState;
import com.galmevo.ytlock.data.YtLockInfo;
import com.galmevo.ytlock.impl.YtLockHisRecdParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the YT door lock under a Macbee
 * gateway (ext type 38). It keeps its lock password ("yt.pwd", none at start unless gateway.txt
 * says so), its armed state and whether the door is unlocked. Unlocking checks the password: a
 * wrong one is refused (SAE_YT_LOCK_CTRL_PASSWD_ERR) and recorded as an invasion, a lock without
 * a password answers SAE_YT_LOCK_CTRL_NO_PASSWD; changing the password checks the old one.
 */
@Implements(YtLockSlave.class)
public class ShadowYtLockSlave {
    static final String PWD = "yt.pwd";
    private static final String GUARD = "yt.guard";
    private static final String OPEN = "yt.open";

    static {
        SimModel.addFiller(ShadowYtLockSlave::fill);
    }

    @Implementation
    protected static int jniYtGuardCtrl(int handle, boolean isGuard) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            SimSensors.keep(dev, GUARD, isGuard ? 1 : 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniYtLockCtrl(int handle, boolean isUnlock, int pwdStat) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (isUnlock) {
                Integer pwd = SimSensors.readings(dev).get(PWD);
                if (pwd == null) {
                    model.post(Clib.SAE_YT_LOCK_CTRL_NO_PASSWD, handle, 0);
                    return Clib.RS_OK;
                }
                if (pwd != pwdStat) {
                    SimSensors.record(dev, YtLockHisRecdParser.TYPE_INVASION,
                            YtLockHisRecdParser.VALUE_PWD_ERROR, 0, 0, -1, 0);
                    model.post(Clib.SAE_YT_LOCK_CTRL_PASSWD_ERR, handle, 0);
                    return Clib.RS_OK;
                }
            }
            SimSensors.keep(dev, OPEN, isUnlock ? 1 : 0);
            SimSensors.record(dev, YtLockHisRecdParser.TYPE_LOCK_ONOFF, isUnlock ? 1 : 0, 0, 1, -1, 0);
            model.post(Clib.SAE_YT_LOCK_CTRL_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniYtCreatePwd(int handle, int newPasswd) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            SimSensors.keep(dev, PWD, newPasswd);
            model.post(Clib.SAE_YT_LOCK_SET_PASSWD_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniYtModifyPwd(int handle, int oldPassWord, int newPassWord) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            Integer pwd = SimSensors.readings(dev).get(PWD);
            if (pwd == null || pwd != oldPassWord) {
                model.post(Clib.SAE_YT_LOCK_PASSWD_ERR, handle, 0);
                return Clib.RS_OK;
            }
            SimSensors.keep(dev, PWD, newPassWord);
            model.post(Clib.SAE_YT_LOCK_CHANGE_PASSWD_OK, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof YtLockInfo) || !dev.isSlave()) {
            return false;
        }
        CLibYtLockState state = new CLibYtLockState();
        state.mIsGuard = SimSensors.get(dev, GUARD, 0) != 0;
        state.mIsDoorOpen = SimSensors.get(dev, OPEN, 0) != 0;
        state.mIsSavedPwd = SimSensors.readings(dev).containsKey(PWD);
        ((YtLockInfo) data).mState = state;
        return true;
    }
}
