package com.galmevo.htllock.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.data.ClibHtlLockStat;
import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the HTL smart lock under a Macbee
 * gateway (ext type 49). Its admin password is {@link #ADMIN_PWD} (the app sends it without the
 * leading "00" the user types); a login answers SAE_HTLLOCK_ADMIN_LOGIN_OK or _FAIL. Sample
 * commands: 100 volume, 101 language (kept), 102 open the door once (recorded, answers
 * SAE_HTLLOCK_UNLOCK_OK), 103 asks for the temporary password (answers SAE_HTLLOCK_PIN_REPLY).
 * It keeps whether it notifies of each event type (1 all, 2-8 one type; all on at start) and the
 * last temporary password set (6 digits with its uses and minutes, else SAE_HTLLOCK_SET_PIN_FAILED).
 * Its one user (index 1) opens with password {@link #USER_PWD_ID} and gets a name from the app.
 * Its gateway's server keeps what the gateway missed (SimHtlLockServer).
 */
@Implements(HtlLockSlave.class)
public class ShadowHtlLockSlave {
    public static final String ADMIN_PWD = "123456";
    private static final int HIS_OPEN = 5;
    /** The create id of the user's password: type 1 in the high nibble, number 1. */
    public static final short USER_PWD_ID = 0x1001;

    static {
        SimModel.addFiller(ShadowHtlLockSlave::fill);
        SimModel.addFiller(SimHtlLockServer::fill);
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
            model.post(ADMIN_PWD.equals(pwd) ? Clib.SAE_HTLLOCK_ADMIN_LOGIN_OK : Clib.SAE_HTLLOCK_ADMIN_LOGIN_FAIL,
                    handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlSample(int handle, byte sampleType, int sampleValue) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            switch (sampleType) {
                case 100:
                    SimSensors.keep(dev, "htl.volume", sampleValue);
                    break;
                case 101:
                    SimSensors.keep(dev, "htl.lang", sampleValue);
                    break;
                case 102:
                    SimSensors.record(dev, HIS_OPEN, 1, 0, 0, -1, 0);
                    model.post(Clib.SAE_HTLLOCK_UNLOCK_OK, handle, 0);
                    break;
                case 103:
                    model.post(Clib.SAE_HTLLOCK_PIN_REPLY, handle, 0);
                    break;
                default:
                    return Clib.RS_INVALID_PARAM;
            }
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlSetPin(int handle, String className, ClibHtlLockSetPin pin) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (pin.mPwd == null || !pin.mPwd.matches("[0-9]{6}") || pin.mRemainTime == 0) {
                model.post(Clib.SAE_HTLLOCK_SET_PIN_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            ClibHtlLockSetPin kept = dev.state("htl.pin", ClibHtlLockSetPin::new);
            kept.mPwd = pin.mPwd;
            kept.mRemainTime = pin.mRemainTime;
            kept.mRemainCount = pin.mRemainCount;
            model.post(Clib.SAE_HTLLOCK_SET_PIN_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlUserName(int handle, String className, ClibSetNameParam param) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (param.mIndex != 1 || param.mUserName == null) {
                model.post(Clib.SAE_HTLLOCK_SET_NAME_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            dev.state("htl.user", ClibUserManage::new).mName = param.mUserName;
            model.post(Clib.SAE_HTLLOCK_SET_NAME_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlSetNotice(int handle, String className, ClibNoticeParam param) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            // low nibble the event type, 0x10 notify
            int type = param.mNoticeFlag & 0xf;
            if (type < ClibNoticeStat.TYPE_NOTIFY_APP || type > ClibNoticeStat.TYPE_NOTIFY_MANUAL) {
                model.post(Clib.SAE_HTLLOCK_SET_INFO_NOTICE_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            SimSensors.keep(dev, "htl.notice." + type, (param.mNoticeFlag & 0x10) != 0 ? 1 : 0);
            model.post(Clib.SAE_HTLLOCK_SET_INFO_NOTICE_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof HtlLockInfo) || !dev.isSlave()) {
            return false;
        }
        HtlLockInfo info = (HtlLockInfo) data;
        ClibHtlLockStat stat = new ClibHtlLockStat();
        stat.mOnOff = true;
        stat.mVolume = (byte) SimSensors.get(dev, "htl.volume", 1);
        stat.mLanguage = (byte) SimSensors.get(dev, "htl.lang", 1);
        stat.mBattery = SimSensors.battery(dev);
        info.mStat = stat;
        ClibHtlLockSetPin pin = dev.state("htl.pin", ClibHtlLockSetPin::new);
        info.mSetPin = new ClibHtlLockSetPin();
        info.mSetPin.mPwd = pin.mPwd;
        info.mSetPin.mRemainTime = pin.mRemainTime;
        info.mSetPin.mRemainCount = pin.mRemainCount;
        ClibUserManage user = new ClibUserManage();
        user.mIndex = 1;
        user.mParentIndex = 1;
        user.mCreateId = USER_PWD_ID;
        user.mName = dev.state("htl.user", ClibUserManage::new).mName;
        info.mUserManage = new ClibUserManage[]{user};
        info.mNotifyStat = new ClibNoticeStat[ClibNoticeStat.TYPE_NOTIFY_MANUAL];
        for (int i = 0; i < info.mNotifyStat.length; i++) {
            ClibNoticeStat notice = new ClibNoticeStat();
            notice.mType = (byte) (i + 1);
            notice.mSupportRemind = SimSensors.get(dev, "htl.notice." + notice.mType, 1) != 0;
            info.mNotifyStat[i] = notice;
        }
        return true;
    }
}
