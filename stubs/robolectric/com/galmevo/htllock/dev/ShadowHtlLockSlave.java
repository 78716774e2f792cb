package com.galmevo.htllock.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibSetPicParam;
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
 * commands: 100 volume, 101 language (kept), 102 open the door once (recorded as an opening by its
 * user, answers SAE_HTLLOCK_UNLOCK_OK), 103 asks for the temporary password (answers
 * SAE_HTLLOCK_PIN_REPLY). It keeps whether it notifies of each event type (1 all, 2-8 one type; all
 * on at start) and the last temporary password set (6 digits with its uses and minutes, else
 * SAE_HTLLOCK_SET_PIN_FAILED). Its keys are {@link #KEYS} (index 1 up): its user (index 1)
 * opens with {@link #USER_PWD_ID}; the others start linked to no user and are linked to a user
 * and taken back (jniCtrlSetBind / jniCtrlSetUnbind). A key linked to no other is a user: it
 * keeps the name the app gives it, its picture and door reminder. Its gateway's server keeps
 * what the gateway missed (SimHtlLockServer).
 */
@Implements(HtlLockSlave.class)
public class ShadowHtlLockSlave {
    public static final String ADMIN_PWD = "123456";
    private static final int HIS_OPEN = 5;
    /** The create id of the user's password: type 1 in the high nibble, number 1. */
    public static final short USER_PWD_ID = 0x1001;
    /** A password key (type 2, number 1), linked to no user at start. */
    public static final short PWD_KEY_ID = 0x2001;
    /** The create ids of the lock's keys, index 1 first; a card (type 3) besides the two above. */
    private static final short[] KEYS = {USER_PWD_ID, PWD_KEY_ID, 0x3001};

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
                    // value and ex value: the high and low byte of the user's create id
                    SimSensors.record(dev, HIS_OPEN, USER_PWD_ID >> 8, 0, USER_PWD_ID & 0xff, -1, 0);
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
            if (!isUser(dev, param.mIndex) || param.mUserName == null) {
                model.post(Clib.SAE_HTLLOCK_SET_NAME_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            dev.state("htl.user." + param.mIndex, ClibUserManage::new).mName = param.mUserName;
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

    @Implementation
    protected static int jniCtrlUserPic(int handle, String className, ClibSetPicParam param) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (!isUser(dev, param.mIndex) || param.mPicId < 0) {
                model.post(Clib.SAE_HTLLOCK_SET_PIC_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            SimSensors.keep(dev, "htl.pic." + param.mIndex, param.mPicId);
            model.post(Clib.SAE_HTLLOCK_SET_PIC_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlUserSetRemind(int handle, short userIndex, boolean enable) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            if (!isUser(dev, userIndex)) {
                model.post(Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED, handle, 0);
                return Clib.RS_OK;
            }
            SimSensors.keep(dev, "htl.remind." + userIndex, enable ? 1 : 0);
            model.post(Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK, handle, 0);
            model.post(Clib.UE_INFO_MODIFY, handle, 0);
            return Clib.RS_OK;
        }
    }

    @Implementation
    protected static int jniCtrlSetBind(int handle, String className, ClibBindParam param) {
        return link(handle, param, true);
    }

    @Implementation
    protected static int jniCtrlSetUnbind(int handle, String className, ClibBindParam param) {
        return link(handle, param, false);
    }

    /** Links a key of no user to the user (bind), or takes a key of the user back (unbind). */
    private static int link(int handle, ClibBindParam param, boolean bind) {
        SimModel model = SimModel.get();
        synchronized (model) {
            int[] rc = new int[1];
            SimDevice dev = SimSensors.reachable(model, handle, rc);
            if (dev == null) {
                return rc[0];
            }
            int key = param.mChildIndex;
            boolean ok = isUser(dev, param.mIndex) && key != param.mIndex && key >= 1 && key <= KEYS.length
                    && parent(dev, key) == (bind ? key : param.mIndex);
            if (ok) {
                SimSensors.keep(dev, "htl.parent." + key, bind ? param.mIndex : key);
                model.post(Clib.UE_INFO_MODIFY, handle, 0);
            }
            model.post(bind ? (ok ? Clib.SAE_HTLLOCK_SET_BIND_OK : Clib.SAE_HTLLOCK_SET_BIND_FAILED)
                    : (ok ? Clib.SAE_HTLLOCK_SET_UNBIND_OK : Clib.SAE_HTLLOCK_SET_UNBIND_FAILED), handle, 0);
            return Clib.RS_OK;
        }
    }

    /** The index of the user the key of this index is linked to, its own when linked to none. */
    private static int parent(SimDevice dev, int index) {
        return SimSensors.get(dev, "htl.parent." + index, index);
    }

    /** Whether the index is one of the lock's users: a key linked to no other. */
    private static boolean isUser(SimDevice dev, int index) {
        return index >= 1 && index <= KEYS.length && parent(dev, index) == index;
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
        info.mUserManage = new ClibUserManage[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            ClibUserManage user = new ClibUserManage();
            user.mIndex = i + 1;
            user.mParentIndex = parent(dev, user.mIndex);
            user.mCreateId = KEYS[i];
            user.mName = dev.state("htl.user." + user.mIndex, ClibUserManage::new).mName;
            user.mStatReminder = SimSensors.get(dev, "htl.remind." + user.mIndex, 0) != 0;
            user.mPicId = (short) SimSensors.get(dev, "htl.pic." + user.mIndex, 0);
            info.mUserManage[i] = user;
        }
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
