/*
 * Keeps each heater's state as one ClibBathHeaterStat in the device's SimSwitches options, created
 * on first use with a 30 C target and a 22 C room temperature. Commands change that object in
 * place, and the filler hands the info object a field-by-field copy. The temperature and heat acts
 * take numbers, and every other act accepts only VALUE_ON or VALUE_OFF.
 */
package com.galmevo.mcbbathheater.dev;

import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the bath heaters under a gateway
 * (ext 0xe4, BLD 0x06 of type 0x9e). A heater switches its light, fan, gas, smart wait, auto bath
 * (smart mode only) and its two heaters (bit 0 heater 1, bit 1 heater 2); heating runs the fan,
 * which cannot be stopped while it heats. Its target temperature is 25-35 C. The mode (0 normal,
 * 1 smart) comes from switches.txt (mode=, default 1).
 */
@Implements(BathHeaterSlave.class)
public class ShadowBathHeaterSlave {
    private static final String KEY = "bathHeater";

    static {
        SimModel.addFiller(ShadowBathHeaterSlave::fill);
    }

    static boolean isHeater(SimDevice dev) {
        return dev.isSlave() && (dev.mExt == BathHeaterDevType.EXTTYPE_BATH_HEATER
                || dev.mExt == BathHeaterDevType.EXTTYPE_BLD_BATH_HEATER);
    }

    static ClibBathHeaterStat stat(SimDevice dev) {
        SimSwitches.State s = SimSwitches.state(dev);
        ClibBathHeaterStat stat = (ClibBathHeaterStat) s.mOptions.get(KEY);
        if (stat == null) {
            stat = new ClibBathHeaterStat();
            stat.mMode = (byte) SimSwitches.intSetting(dev.mSn, "mode", 1);
            stat.mTemp = 30;
            stat.mSupportRoomTemp = true;
            stat.mRoomTemp = 22;
            s.mOptions.put(KEY, stat);
        }
        return stat;
    }

    @Implementation
    protected static int jniCtrlSimpleSlave(int handle, byte act, int enable) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (!isHeater(dev)) {
                return Clib.RS_NOT_SUPPORT;
            }
            ClibBathHeaterStat stat = stat(dev);
            boolean on = enable == ClibBathHeaterStat.VALUE_ON;
            if (act != ClibBathHeaterStat.ACT_BTHH_TEMP && act != ClibBathHeaterStat.ACT_BTHH_HEAT
                    && enable != ClibBathHeaterStat.VALUE_ON && enable != ClibBathHeaterStat.VALUE_OFF) {
                return Clib.RS_INVALID_PARAM;
            }
            switch (act) {
                case ClibBathHeaterStat.ACT_BTHH_LIGHT:
                    stat.mLight = on;
                    break;
                case ClibBathHeaterStat.ACT_BTHH_WIND:
                    if (!on && (stat.mHeat1 || stat.mHeat2)) {
                        return Clib.RS_ERROR;
                    }
                    stat.mWind = on;
                    break;
                case ClibBathHeaterStat.ACT_BTHH_HEAT:
                    if (enable < 0 || enable > 3) {
                        return Clib.RS_INVALID_PARAM;
                    }
                    stat.mHeat1 = (enable & 0x01) != 0;
                    stat.mHeat2 = (enable & 0x02) != 0;
                    stat.mWind |= enable != 0;
                    break;
                case ClibBathHeaterStat.ACT_BTHH_GAS:
                    stat.mGasEnable = on;
                    break;
                case ClibBathHeaterStat.ACT_BTHH_SMART_WAIT:
                    stat.mSmartWait = on;
                    break;
                case ClibBathHeaterStat.ACT_BTHH_BATH_AUTO:
                    if (stat.mMode == 0) {
                        return Clib.RS_NOT_SUPPORT;
                    }
                    stat.mAutoBath = on;
                    break;
                case ClibBathHeaterStat.ACT_BTHH_TEMP:
                    if (enable < ClibBathHeaterStat.TEMP_MIN || enable > ClibBathHeaterStat.TEMP_MAX) {
                        return Clib.RS_INVALID_PARAM;
                    }
                    stat.mTemp = (byte) enable;
                    break;
                default:
                    return Clib.RS_INVALID_PARAM;
            }
            return Clib.RS_OK;
        });
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbBathHeaterInfo) || !isHeater(dev)) {
            return false;
        }
        ClibBathHeaterStat stat = stat(dev);
        ClibBathHeaterStat copy = new ClibBathHeaterStat();
        copy.mMode = stat.mMode;
        copy.mLight = stat.mLight;
        copy.mWind = stat.mWind;
        copy.mHeat1 = stat.mHeat1;
        copy.mHeat2 = stat.mHeat2;
        copy.mGasEnable = stat.mGasEnable;
        copy.mSmartWait = stat.mSmartWait;
        copy.mAutoBath = stat.mAutoBath;
        copy.mTemp = stat.mTemp;
        copy.mSupportRoomTemp = stat.mSupportRoomTemp;
        copy.mRoomTemp = stat.mRoomTemp;
        ((McbBathHeaterInfo) data).mStat = copy;
        return true;
    }
}
