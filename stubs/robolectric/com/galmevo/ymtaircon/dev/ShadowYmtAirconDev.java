package com.galmevo.ymtaircon.dev;

import com.galmevo.irrt.SimIr;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.dev.ShadowKxmAirconDev;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimShortcut;
import com.galmevo.wukit.data.Clib;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.YmtAirconInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the YMT air conditioners (ext type 1
 * central air, 2 floor heating, 3 fresh air, 4 multi). As the KXM thermostat, plus child lock (6)
 * and the fresh-air PM2.5 setpoint 0-255 (7); each type takes only its own modes (central 1-2,
 * floor 3, fresh air 5, multi 1-4), the floor heating has no fan and the fan runs 1-3. Fills
 * YmtAirconInfo.
 */
@Implements(YmtAirconDev.class)
public class ShadowYmtAirconDev {
    private static final String KEY = "ymt";

    /** A YMT device's own values besides the KXM ones. */
    static final class State {
        boolean mChildLock;
        short mSettingPm25 = 75;
        short mRoomPm25 = 35;
        short mVoc = 12;
    }

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof YmtAirconInfo)) {
                    return false;
                }
                YmtAirconInfo info = (YmtAirconInfo) data;
                ShadowKxmAirconDev.State k = kxm(dev);
                State s = state(dev);
                ClibYmtAirconStat stat = new ClibYmtAirconStat();
                stat.mOnoff = k.mOn;
                stat.mWorkMode = k.mMode;
                stat.mSetTemp = k.mTemp;
                stat.mRoomTemp = k.mRoomTemp;
                stat.mFanSpeed = k.mFan;
                stat.mEnergyCons = k.mEnergy;
                stat.mChildLock = s.mChildLock;
                stat.mSettingPm25 = s.mSettingPm25;
                stat.mRoomPm25 = dev.mExt == 3 ? s.mRoomPm25 : 0;
                stat.mVocValue = dev.mExt == 3 ? s.mVoc : 0;
                info.mYmtStat = stat;
                info.mSupportShortcutPower = true;
                info.mShortcutPower = SimShortcut.report(dev);
                return true;
            }
        });
    }

    static State state(SimDevice dev) {
        return dev.state(KEY, State::new);
    }

    /** The KXM part, with the type's first mode and fan 1 at the start. */
    static ShadowKxmAirconDev.State kxm(SimDevice dev) {
        ShadowKxmAirconDev.State k = ShadowKxmAirconDev.state(dev);
        if (!modeOf(dev.mExt, k.mMode)) {
            k.mMode = modes(dev.mExt)[0];
            k.mFan = 1;
        }
        return k;
    }

    private static byte[] modes(int ext) {
        switch (ext) {
            case 2:
                return new byte[]{ClibKxmAirconStat.KXM_WM_WATER_HOT};
            case 3:
                return new byte[]{ClibKxmAirconStat.KXM_WM_XINFENG};
            case 4:
                return new byte[]{1, 2, 3, 4};
            default:
                return new byte[]{1, 2};
        }
    }

    private static boolean modeOf(int ext, int mode) {
        for (byte m : modes(ext)) {
            if (m == mode) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static int jniCtrlYmtAircon(int handle, byte attr, byte param) {
        return SimIr.command(handle, dev -> {
            ShadowKxmAirconDev.State k = kxm(dev);
            switch (attr) {
                case 2:
                    if (!modeOf(dev.mExt, param)) {
                        return Clib.RS_INVALID_PARAM;
                    }
                    k.mMode = param;
                    return Clib.RS_OK;
                case 4:
                    if (dev.mExt == 2 || param < 1 || param > 3) {
                        return Clib.RS_INVALID_PARAM;
                    }
                    k.mFan = param;
                    return Clib.RS_OK;
                case 6:
                    state(dev).mChildLock = param != 0;
                    return Clib.RS_OK;
                case 7:
                    if (dev.mExt != 3) {
                        return Clib.RS_NOT_SUPPORT;
                    }
                    // the setpoint travels as a byte: 0-255
                    state(dev).mSettingPm25 = (short) (param & 0xff);
                    return Clib.RS_OK;
                default:
                    return ShadowKxmAirconDev.set(k, attr, param);
            }
        });
    }
}
