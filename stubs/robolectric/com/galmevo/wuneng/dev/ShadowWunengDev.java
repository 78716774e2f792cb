package com.galmevo.wuneng.dev;

import com.galmevo.commonaircon.SimAircon;
import com.galmevo.history.SimHistory;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.timer.SimTimers;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wuneng.data.ClibWuneng;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.WunengF1PdxInfo;
import com.galmevo.wuneng.data.WunengInfo;
import com.galmevo.wuneng.data.WunengS8Info;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the Wi-Fi plugs (type 21/22), over
 * com.galmevo.switchpanel.SimSwitches. A plug switches its load (the meter follows it), keeps its
 * indicator and relay LED modes, power-on behaviour (1 keep, 2 off) and push switches; the S8
 * (ext 0x20) keeps its LCD items (at least one of 4) and alarm limits (a max above its min), the
 * F1 (ext 0x14) its load and current protection (1-14 kW, sent as kW x 1000, which the app names
 * mW; a trip is recorded, type 66 load, 67 current). Timers go to com.galmevo.timer.SimTimers.
 */
@Implements(WunengDev.class)
public class ShadowWunengDev {
    private static final int EXT_S8 = 0x20;
    private static final int EXT_F1 = 0x14;
    // thresholds as the app sends them: kW x 1000
    private static final int MIN_THRESHOLD = 1000;
    private static final int MAX_THRESHOLD = 14000;

    static {
        SimModel.addFiller(ShadowWunengDev::fill);
    }

    /** What a plug keeps besides its lines. */
    static final class Plug {
        byte mLed = ClibWuneng.LED_STATE_SMART;
        byte mLed2 = ClibWuneng.LED2_STATE_SMART;
        byte mRebootAction = ClibWuneng.POWER_OFF_KEEP;
        ClibMsgConfig mMsgConfig = new ClibMsgConfig();
        byte mLcdMask = 0x0f;
        ClibWunengAlarmLimit mAlarmLimit = new ClibWunengAlarmLimit();
    }

    static boolean isPlug(SimDevice dev) {
        return !dev.isSlave() && (dev.mType == WunengDevType.SUBTYPE_WUNENG_101
                || dev.mType == WunengDevType.SUBTYPE_WUNENG_102);
    }

    static Plug plug(SimSwitches.State s) {
        Plug plug = (Plug) s.mOptions.get("plug");
        if (plug == null) {
            plug = new Plug();
            plug.mMsgConfig.mOnOff = true;
            s.mOptions.put("plug", plug);
        }
        return plug;
    }

    private interface PlugChange {
        int apply(SimDevice dev, SimSwitches.State s, Plug plug);
    }

    private static int command(int handle, PlugChange change) {
        return SimSwitches.command(handle, (dev, s) -> isPlug(dev) ? change.apply(dev, s, plug(s)) : Clib.RS_NOT_SUPPORT);
    }

    @Implementation
    protected static int jniCtrlPower(int handle, boolean onoff) {
        return command(handle, (dev, s, p) -> {
            SimSwitches.setLines(dev, s, onoff ? 1 : 0, 1);
            trip(dev, s);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlLedPower(int handle, byte type) {
        return command(handle, (dev, s, p) -> {
            if (type < ClibWuneng.LED_STATE_OFF || type > ClibWuneng.LED_STATE_SMART) {
                return Clib.RS_INVALID_PARAM;
            }
            p.mLed = type;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlLed2Power(int handle, byte type) {
        return command(handle, (dev, s, p) -> {
            if (type != ClibWuneng.LED2_STATE_ON && type != ClibWuneng.LED2_STATE_SMART) {
                return Clib.RS_INVALID_PARAM;
            }
            p.mLed2 = type;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniRebootActionType(int handle, byte actionType) {
        return command(handle, (dev, s, p) -> {
            if (actionType != ClibWuneng.POWER_OFF_KEEP && actionType != ClibWuneng.POWER_OFF_RECOVER) {
                return Clib.RS_INVALID_PARAM;
            }
            p.mRebootAction = actionType;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniMsgConfig(int handle, String className, ClibMsgConfig msgConfig) {
        return command(handle, (dev, s, p) -> {
            if (msgConfig == null) {
                return Clib.RS_INVALID_PARAM;
            }
            try {
                p.mMsgConfig = msgConfig.clone();
            } catch (CloneNotSupportedException e) {
                return Clib.RS_ERROR;
            }
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniConfigLcdMask(int handle, byte type) {
        return command(handle, (dev, s, p) -> {
            if (dev.mExt != EXT_S8) {
                return Clib.RS_NOT_SUPPORT;
            }
            if ((type & 0x0f) == 0) {
                return Clib.RS_INVALID_PARAM;
            }
            p.mLcdMask = type;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniConfigAlarmLimit(int handle, String className, ClibWunengAlarmLimit limit) {
        return command(handle, (dev, s, p) -> {
            if (dev.mExt != EXT_S8) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (limit == null || !valid(limit)) {
                return Clib.RS_INVALID_PARAM;
            }
            p.mAlarmLimit = copy(limit);
            return Clib.RS_OK;
        });
    }

    private static ClibWunengAlarmLimit copy(ClibWunengAlarmLimit limit) {
        ClibWunengAlarmLimit kept = new ClibWunengAlarmLimit();
        for (java.lang.reflect.Field f : ClibWunengAlarmLimit.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.setAccessible(true);
                    f.set(kept, f.get(limit));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return kept;
    }

    /** Ranges: power 0-5000 W, volt 0-500 V, humidity 0-100 %, temperature -40-120 C; max above min. */
    private static boolean valid(ClibWunengAlarmLimit l) {
        return pair(l.mPowerMaxEnable, l.mPowerMaxValue, l.mPowerMinEnable, l.mPowerMinValue, 0, 5000)
                && pair(l.mVoltMaxEnable, l.mVoltMaxValue, l.mVoltMinEnable, l.mVoltMinValue, 0, 500)
                && pair(l.mHumiMaxEnable, l.mHumiMaxValue, l.mHumiMinEnable, l.mHumiMinValue, 0, 100)
                && pair(l.mTempMaxEnable, l.mTempMaxValue, l.mTempMinEnable, l.mTempMinValue, -40, 120);
    }

    private static boolean pair(boolean maxOn, int max, boolean minOn, int min, int low, int high) {
        if (maxOn && (max < low || max > high) || minOn && (min < low || min > high)) {
            return false;
        }
        return !(maxOn && minOn && max <= min);
    }

    @Implementation
    protected static int jniCtrlLoadThreshold(int handle, boolean enable, int loadThreshold) {
        return command(handle, (dev, s, p) -> {
            if (dev.mExt != EXT_F1) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (loadThreshold < MIN_THRESHOLD || loadThreshold > MAX_THRESHOLD) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mLoadProtect = enable;
            s.mLoadLimit = loadThreshold * 1000;
            trip(dev, s);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlCurrentThreshold(int handle, boolean enable, int curThreshold) {
        return command(handle, (dev, s, p) -> {
            if (dev.mExt != EXT_F1) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (curThreshold < MIN_THRESHOLD || curThreshold > MAX_THRESHOLD) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mCurrentProtect = enable;
            s.mCurrentLimit = curThreshold * 1000;
            trip(dev, s);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniTimerSet(int handle, String className, ClibOnoffTimer onoffTimer) {
        return SimTimers.set(handle, onoffTimer);
    }

    @Implementation
    protected static int jniTimerDel(int handle, short id) {
        return SimTimers.del(handle, id);
    }

    private static void trip(SimDevice dev, SimSwitches.State s) {
        int trip = SimSwitches.protect(dev, s);
        if (trip != 0) {
            // history types: 66 load protection, 67 current protection
            SimHistory.add(dev, trip == 3 ? 66 : 67, 1, 0, 0);
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof WunengInfo) || !isPlug(dev)) {
            return false;
        }
        SimSwitches.State s = SimSwitches.state(dev);
        Plug p = plug(s);
        WunengInfo info = (WunengInfo) data;
        ClibWuneng eplug = new ClibWuneng();
        eplug.mIsValid = true;
        eplug.mOnoff = s.mLines != 0;
        eplug.mSupportLedCtrl = true;
        eplug.mLedOnOff = p.mLed;
        eplug.mSupportLed2Ctrl = true;
        eplug.mLed2OnOff = p.mLed2;
        eplug.mSupportMsgConfig = true;
        try {
            eplug.mMsgConfig = p.mMsgConfig.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        eplug.mSupportRebootAction = true;
        eplug.mRebootActionType = p.mRebootAction;
        info.mEplug = eplug;
        info.mIsSupportHisRecd = true;
        if (info instanceof WunengS8Info) {
            WunengS8Info s8 = (WunengS8Info) info;
            s8.mSupportShowLcd = true;
            s8.mLcdShowMask = p.mLcdMask;
            s8.mSupportAlarmConfig = true;
            // the app edits its copy; the plug keeps its limits till they are sent
            s8.mAlarmLimit = copy(p.mAlarmLimit);
            s8.mCurrentMilPower = SimSwitches.powerMw(s);
            s8.mRoomTemp = 24;
            s8.mRoomTempDot = 5;
            s8.mHumidity = 55;
            // its room sensor's last 24 hours
            SimAircon.fillInfo(dev, s8);
        }
        if (info instanceof WunengF1PdxInfo) {
            WunengF1PdxInfo f1 = (WunengF1PdxInfo) info;
            f1.mCurrentMilPower = SimSwitches.powerMw(s);
            f1.mCurrentMilVoltage = SimSwitches.VOLTAGE_MV;
            f1.mCurrentMilCurrent = SimSwitches.currentMa(s);
            f1.mLoadThresholdEnable = s.mLoadProtect;
            f1.mLoadThreshold = s.mLoadLimit / 1000;
            f1.mCurrentThresholdEnable = s.mCurrentProtect;
            f1.mCurrentThreshold = s.mCurrentLimit / 1000;
        }
        return true;
    }
}
