package com.galmevo.mnwk.dev;

import android.os.SystemClock;

import com.galmevo.irrt.SimIr;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.data.SimWkAdjust;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the mini Wukong (also the base of the BLD
 * IR repeater): air-conditioner commands over com.galmevo.irrt.SimIr and its parameters (room
 * temperature offset -5..5, LED mode, address 1-16, IR retries 0-5, IR delay 15-120 s, remote sync,
 * vibration detection) and the automatic calibration: it takes CALIB_MS and succeeds only if the
 * air conditioner answers to the code set the device has matched. Fills McbWukongInfo.
 */
@Implements(McbWukongSlave.class)
public class ShadowMcbWukongSlave {
    private static final String KEY = "mnwk.adjust";
    /** battery of the simulated devices, % */
    private static final byte BATTERY = 80;
    private static final String CALIB_KEY = "mnwk.calib";
    /** time an automatic calibration takes, simulated ms */
    static final long CALIB_MS = 10000;
    // calibration flags of event 79: still going, failed, done
    private static final int CALIB_GOING = 255;
    private static final int CALIB_FAILED = 1;
    private static final int CALIB_DONE = 0;
    // raw event of the calibration result
    private static final int EV_CALIB_RESULT = 79;

    /** A calibration: when it ends and how. */
    static final class Calib {
        long mEndMs;
        int mResult = CALIB_DONE;
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof McbWukongInfo)) {
                    return false;
                }
                McbWukongInfo info = (McbWukongInfo) data;
                SimIr.Ac ac = SimIr.ac(dev);
                ClibMcbWkAdjust adjust = adjust(dev);
                info.mMcbWkNormalStat = new ClibMcbWkNormalStat();
                info.mMcbWkNormalStat.mIrValid = true;
                info.mMcbWkNormalStat.mIrId = (short) ac.mMatched;
                info.mMcbWkNormalStat.mBattery = BATTERY;
                info.mMcbWkNormalStat.mRoomTemp = (byte) (ac.mRoomTemp + adjust.mTempAdjust);
                info.mMcbWkNormalStat.mRoomHumi = (byte) ac.mRoomHum;
                info.mMcbWkWorkStat = new ClibMcbWkWorkStat();
                info.mMcbWkWorkStat.setOnoff(ac.mOn);
                info.mMcbWkWorkStat.setMode((byte) ac.mMode);
                info.mMcbWkWorkStat.setTemp((byte) ac.mTemp);
                info.mMcbWkWorkStat.setWind((byte) ac.mWind);
                info.mMcbWkWorkStat.setWindDirect((byte) ac.mSwing);
                info.mMcbWkAdjust = SimWkAdjust.copy(adjust);
                return true;
            }
        });
    }

    static ClibMcbWkAdjust adjust(SimDevice dev) {
        return dev.state(KEY, () -> {
            ClibMcbWkAdjust adjust = new ClibMcbWkAdjust();
            adjust.mLedMode = ClibMcbWkAdjust.SF_RFWUKONG_LED_SMART;
            adjust.mAddr = 1;
            adjust.mSupportIrSyncCtrl = true;
            adjust.mSupportShockCtrl = true;
            adjust.mNewFunctionVer = true;
            adjust.mIrRetryCount = 1;
            adjust.mIrAdjustDelay = 30;
            return adjust;
        });
    }

    static Calib calib(SimDevice dev) {
        return dev.state(CALIB_KEY, Calib::new);
    }

    private interface AdjustChange {
        boolean apply(ClibMcbWkAdjust adjust);
    }

    private static int setAdjust(int handle, AdjustChange change) {
        return SimIr.command(handle, dev -> change.apply(adjust(dev)) ? Clib.RS_OK : Clib.RS_INVALID_PARAM);
    }

    @Implementation
    protected static int jniMcbWukongCtrlPower(int handle, boolean power) {
        return SimIr.ctrlAc(handle, SimIr.AC_POWER, power ? 1 : 0);
    }

    @Implementation
    protected static int jniMcbWukongCtrlMode(int handle, byte mode) {
        return SimIr.ctrlAc(handle, SimIr.AC_MODE, mode);
    }

    @Implementation
    protected static int jniMcbWukongCtrlTemp(int handle, byte temp) {
        return SimIr.ctrlAc(handle, SimIr.AC_TEMP, temp);
    }

    @Implementation
    protected static int jniMcbWukongCtrlWind(int handle, byte wind) {
        return SimIr.ctrlAc(handle, SimIr.AC_WIND, wind);
    }

    @Implementation
    protected static int jniMcbWukongCtrlDirect(int handle, byte direct) {
        return SimIr.ctrlAc(handle, SimIr.AC_SWING, direct);
    }

    @Implementation
    protected static int jniMcbWkTempAdjust(int handle, byte temp) {
        return setAdjust(handle, a -> {
            if (temp < -5 || temp > 5) {
                return false;
            }
            a.mTempAdjust = temp;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkLedMode(int handle, byte mode) {
        return setAdjust(handle, a -> {
            if (mode < ClibMcbWkAdjust.SF_RFWUKONG_LED_SMART || mode > ClibMcbWkAdjust.SF_RFWUKONG_LED_OPEN) {
                return false;
            }
            a.mLedMode = mode;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkSetAddr(int handle, byte addr) {
        return setAdjust(handle, a -> {
            if (addr < ClibMcbWkAdjust.SF_ADDR_MIN || addr > ClibMcbWkAdjust.SF_ADDR_MAX) {
                return false;
            }
            a.mAddr = addr;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkIrSendCount(int handle, byte irSendTime) {
        return setAdjust(handle, a -> {
            if (irSendTime < 0 || irSendTime > 5) {
                return false;
            }
            a.mIrRetryCount = irSendTime;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkIrAdjustDelay(int handle, short irDelay) {
        return setAdjust(handle, a -> {
            if (irDelay < 15 || irDelay > 120) {
                return false;
            }
            a.mIrAdjustDelay = irDelay;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkSetAirIrSyncOnoff(int handle, boolean onoff) {
        return setAdjust(handle, a -> {
            a.mIrSyncCtrl = onoff;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkSetAirShockCtrlOnoff(int handle, boolean onoff) {
        return setAdjust(handle, a -> {
            a.mShockCtrl = onoff;
            return true;
        });
    }

    @Implementation
    protected static int jniMcbWkAutoAdjustV2(int handle, byte sendTimes, byte sendSpace, byte sendOutime, byte type) {
        return SimIr.command(handle, dev -> {
            SimIr.Ac ac = SimIr.ac(dev);
            Calib calib = calib(dev);
            calib.mEndMs = SystemClock.uptimeMillis() + CALIB_MS;
            calib.mResult = ac.mMatched != 0 && ac.mMatched == ac.mCode ? CALIB_DONE : CALIB_FAILED;
            return Clib.RS_OK;
        });
    }

    /** Reports the calibration's flag: 255 while it goes on, then its result. */
    @Implementation
    protected static int jniMcbWkCheckV2(int handle) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.byHandle(handle);
            if (dev == null || !model.reachable(dev)) {
                return Clib.RS_OFFLINE;
            }
            Calib calib = calib(dev);
            int flag = SystemClock.uptimeMillis() < calib.mEndMs ? CALIB_GOING : calib.mResult;
            model.post(EV_CALIB_RESULT, handle, flag);
            return Clib.RS_OK;
        }
    }
}
