package com.galmevo.htllock.dev;

import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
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
 */
@Implements(HtlLockSlave.class)
public class ShadowHtlLockSlave {
    public static final String ADMIN_PWD = "123456";
    private static final int HIS_OPEN = 5;

    static {
        SimModel.addFiller(ShadowHtlLockSlave::fill);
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
        info.mSetPin = new ClibHtlLockSetPin();
        return true;
    }
}
