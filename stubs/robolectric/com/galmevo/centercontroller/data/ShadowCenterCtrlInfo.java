package com.galmevo.centercontroller.data;

import com.galmevo.irrt.SimIr;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.timer.SimTimers;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): the central AC controller and its indoor
 * units ("ctrl" rows of irrt/sim/appliances.txt). Each brand has its limits: Daikin 16-32, Gree
 * 16-30 with the extra auto mode, Dongzhi 18-29 in half degrees (high bit = +0.5); modes 1-4 (Gree
 * 1-5), fan 0-5. A unit is controlled only once the brand is set; device id 0 means all units. A
 * unit keeps its shortcut power timer and its timers (those of the controller naming it).
 * Fills McbAcCtrlInfo (Wi-Fi controllers: WifiAcCtrlInfo).
 */
@Implements(CenterCtrlInfo.class)
public class ShadowCenterCtrlInfo {
    private static final String KEY = "centerctrl";

    /** One indoor unit. */
    public static final class Unit {
        byte mId;
        public boolean mOn;
        byte mMode = ClibAcCtrlDev.MODE_COLD;
        byte mTemp = 26;
        byte mWind = ClibAcCtrlDev.WIND_AUTO;
        byte mRoomTemp = 27;
        /** shortcut power: the power it switches to and the seconds left, null if none is set */
        public ClibAcShortcutPower mShortcut;
    }

    /** A controller: the brand of its air conditioners, the energy policy and its units. */
    public static final class Ctrl {
        public byte mBrand;
        public byte mModel;
        public byte mPolicyMode = ClibAcCtrlDev.MODE_COLD;
        public byte mPolicyTemp = 26;
        public final List<Unit> mUnits = new ArrayList<>();
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                ClibAcCtrlStat stat;
                ClibAcCtrlDev[] devs;
                Ctrl ctrl = ctrl(dev);
                if (data instanceof McbAcCtrlInfo) {
                    ((McbAcCtrlInfo) data).mStat = stat = new ClibAcCtrlStat();
                    ((McbAcCtrlInfo) data).mDevs = devs = new ClibAcCtrlDev[ctrl.mUnits.size()];
                } else if (data instanceof WifiAcCtrlInfo) {
                    ((WifiAcCtrlInfo) data).mStat = stat = new ClibAcCtrlStat();
                    ((WifiAcCtrlInfo) data).mDevs = devs = new ClibAcCtrlDev[ctrl.mUnits.size()];
                } else {
                    return false;
                }
                stat.mBrandCode = ctrl.mBrand;
                stat.mModeCode = ctrl.mModel;
                stat.mPolicyMode = ctrl.mPolicyMode;
                stat.mPolicyTemp = ctrl.mPolicyTemp;
                for (int i = 0; i < devs.length; i++) {
                    Unit unit = ctrl.mUnits.get(i);
                    devs[i] = new ClibAcCtrlDev();
                    devs[i].mId = unit.mId;
                    devs[i].mOnOff = unit.mOn;
                    devs[i].mMode = unit.mMode;
                    devs[i].mTemp = unit.mTemp;
                    devs[i].mWind = unit.mWind;
                    devs[i].mRoomTemp = unit.mRoomTemp;
                    devs[i].mShortCutPower = unit.mShortcut != null ? unit.mShortcut.clone() : null;
                    devs[i].mTimerInfo = unitTimers(dev, unit.mId);
                }
                return true;
            }
        });
    }

    public static Ctrl ctrl(SimDevice dev) {
        return dev.state(KEY, () -> {
            Ctrl ctrl = new Ctrl();
            SimIr.Ctrl row = SimIr.ctrl(dev.mSn);
            int units = row != null ? row.mUnits : 0;
            if (row != null) {
                ctrl.mBrand = (byte) row.mBrand;
                ctrl.mModel = (byte) row.mModel;
            }
            for (int i = 1; i <= units; i++) {
                Unit unit = new Unit();
                unit.mId = (byte) i;
                ctrl.mUnits.add(unit);
            }
            return ctrl;
        });
    }

    /** A unit's timers: those of the controller's timers (com.galmevo.timer.SimTimers) that name it. */
    private static ClibAcDevTimerInfo unitTimers(SimDevice dev, byte id) {
        ClibAcDevTimerInfo info = new ClibAcDevTimerInfo();
        info.mValid = true;
        info.mMaxCount = (short) SimTimers.MAX_TIMERS;
        List<ClibAcCtrlTimer> timers = new ArrayList<>();
        for (ClibTimer timer : SimTimers.state(dev).mTimers) {
            if (timer instanceof ClibAcCtrlTimer && ((ClibAcCtrlTimer) timer).mDevId == id) {
                try {
                    timers.add(((ClibAcCtrlTimer) timer).clone());
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        info.mTimers = timers.toArray(new ClibAcCtrlTimer[0]);
        return info;
    }

    /** Whether a temperature code is one the brand's air conditioners take. */
    static boolean tempValid(byte brand, byte temp) {
        if (brand == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            float t = (temp & 0x80) == 0 ? temp : (temp & 0x7f) + 0.5f;
            return t >= 18 && t <= 29;
        }
        int max = brand == ClibAcCtrlStat.TYPE_BRAND_DAJIN ? 32 : 30;
        return temp >= 16 && temp <= max;
    }

    static boolean modeValid(byte brand, byte mode) {
        int max = brand == ClibAcCtrlStat.TYPE_BRAND_GELI ? ClibAcCtrlDev.MODE_AUTO : ClibAcCtrlDev.MODE_HOT;
        return mode >= ClibAcCtrlDev.MODE_COLD && mode <= max;
    }

    private interface UnitChange {
        int apply(Ctrl ctrl, Unit unit);
    }

    /** Changes one unit, or all of them for id 0; refused while the brand is not set. */
    private static int units(int handle, byte devId, UnitChange change) {
        return SimIr.command(handle, dev -> {
            Ctrl ctrl = ctrl(dev);
            if (ctrl.mBrand == 0) {
                return Clib.RS_NOT_SUPPORT;
            }
            boolean found = false;
            for (Unit unit : ctrl.mUnits) {
                if (devId == 0 || unit.mId == devId) {
                    found = true;
                    int rs = change.apply(ctrl, unit);
                    if (rs != Clib.RS_OK) {
                        return rs;
                    }
                }
            }
            return found ? Clib.RS_OK : Clib.RS_NOT_FOUND;
        });
    }

    @Implementation
    protected static int jniCtrlOnOff(int handle, byte devId, boolean onOff) {
        return units(handle, devId, (ctrl, unit) -> {
            unit.mOn = onOff;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlMode(int handle, byte devId, byte mode) {
        return units(handle, devId, (ctrl, unit) -> {
            if (!modeValid(ctrl.mBrand, mode)) {
                return Clib.RS_INVALID_PARAM;
            }
            unit.mMode = mode;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlTemp(int handle, byte devId, byte temp) {
        return units(handle, devId, (ctrl, unit) -> {
            if (!tempValid(ctrl.mBrand, temp)) {
                return Clib.RS_INVALID_PARAM;
            }
            unit.mTemp = temp;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlWind(int handle, byte devId, byte wind) {
        return units(handle, devId, (ctrl, unit) -> {
            if (wind < ClibAcCtrlDev.WIND_AUTO || wind > ClibAcCtrlDev.WIND_HIGHER) {
                return Clib.RS_INVALID_PARAM;
            }
            unit.mWind = wind;
            return Clib.RS_OK;
        });
    }

    /** Runs the energy policy (1) on the units: its mode and temperature. */
    @Implementation
    protected static int jniCtrlPolicy(int handle, byte devId, byte policy) {
        return units(handle, devId, (ctrl, unit) -> {
            if (policy != 1) {
                return Clib.RS_INVALID_PARAM;
            }
            unit.mMode = ctrl.mPolicyMode;
            unit.mTemp = ctrl.mPolicyTemp;
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlPolicyParam(int handle, byte mode, byte temp) {
        return SimIr.command(handle, dev -> {
            Ctrl ctrl = ctrl(dev);
            if (!modeValid(ctrl.mBrand, mode) || !tempValid(ctrl.mBrand, temp)) {
                return Clib.RS_INVALID_PARAM;
            }
            ctrl.mPolicyMode = mode;
            ctrl.mPolicyTemp = temp;
            return Clib.RS_OK;
        });
    }

    /** Sets the brand (1 Daikin, 2 Gree, 3 Dongzhi) and model of the air conditioners. */
    @Implementation
    protected static int jniCtrlAcCode(int handle, byte brand, byte model) {
        return SimIr.command(handle, dev -> {
            if (brand < ClibAcCtrlStat.TYPE_BRAND_DAJIN || brand > ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                return Clib.RS_INVALID_PARAM;
            }
            Ctrl ctrl = ctrl(dev);
            ctrl.mBrand = brand;
            ctrl.mModel = model;
            for (Unit unit : ctrl.mUnits) {
                unit.mTemp = brand == ClibAcCtrlStat.TYPE_BRAND_DONGZHI ? (byte) 25 : 26;
            }
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniDevShortcutPower(int handle, byte devId, boolean onOff, boolean expedited, int delaySec) {
        return units(handle, devId, (ctrl, unit) -> {
            if (delaySec < 0) {
                return Clib.RS_INVALID_PARAM;
            }
            unit.mShortcut = new ClibAcShortcutPower();
            unit.mShortcut.mEnable = onOff;
            // a timer started while off switches the unit on
            unit.mShortcut.mOnOff = expedited;
            unit.mShortcut.mTime = (int) (System.currentTimeMillis() / 1000);
            unit.mShortcut.mRemainTime = onOff ? delaySec : 0;
            return Clib.RS_OK;
        });
    }
}
