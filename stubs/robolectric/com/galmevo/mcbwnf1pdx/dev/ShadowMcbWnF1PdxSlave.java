package com.galmevo.mcbwnf1pdx.dev;

import com.galmevo.electric.SimElectric;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.SimHistory;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;

/**
 * Stand-in for the native device library (Robolectric only): the F1 power distribution switch
 * under a gateway (ext 183), over com.galmevo.switchpanel.SimSwitches. It switches its relay,
 * measures its load (voltage, power, energy of all time, of the period and of today) and keeps a
 * load and a current protection (threshold 1-14 kW, in mW): an enabled protection under the draw
 * opens the relay. Switchings and trips go to its history (switch: ex-type 1, value 1 on / 0 off;
 * trips: ex-type 3 load, 5 current, ex-value 0x0f), and so do the days its meter kept before
 * the first look, one energy item (type 2) a day with its Wh in the curve.
 */
@Implements(McbWnF1PdxSlave.class)
public class ShadowMcbWnF1PdxSlave {
    private static final int MIN_THRESHOLD = 1000000;
    private static final int MAX_THRESHOLD = 14000000;
    private static final int EX_SWITCH = 1;
    private static final int EX_BY_APP = 0;
    private static final int EX_BY_PROTECT = 0x0f;
    private static final int ITEM_ENERGY = 2;

    static {
        SimModel.addFiller(ShadowMcbWnF1PdxSlave::fill);
    }

    @Implementation
    protected static int jniCtrlF1PdxSample(int handle, byte type, int value) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (dev.mExt != 183) {
                return Clib.RS_NOT_SUPPORT;
            }
            if (type == ClibWnF1PdxState.ACT_F1PDX_CLEAR_ENERGY) {
                return SimElectric.clearPeriod(handle);
            }
            if (type != ClibWnF1PdxState.ACT_F1PDX_RELAY_CTRL
                    || (value != ClibWnF1PdxState.POWER_ON && value != ClibWnF1PdxState.POWER_OFF)) {
                return Clib.RS_INVALID_PARAM;
            }
            boolean on = value == ClibWnF1PdxState.POWER_ON;
            if (SimSwitches.setLines(dev, s, on ? 1 : 0, 1) != 0) {
                SimSwitches.record(dev, 0, on ? 1 : 0, EX_SWITCH, EX_BY_APP);
            }
            trip(dev, s);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlLoadThreshold(int handle, boolean switchOn, int threshold) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (threshold < MIN_THRESHOLD || threshold > MAX_THRESHOLD) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mLoadProtect = switchOn;
            s.mLoadLimit = threshold;
            trip(dev, s);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniCtrlCurrentThreshold(int handle, boolean switchOn, int threshold) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (threshold < MIN_THRESHOLD || threshold > MAX_THRESHOLD) {
                return Clib.RS_INVALID_PARAM;
            }
            s.mCurrentProtect = switchOn;
            s.mCurrentLimit = threshold;
            trip(dev, s);
            return Clib.RS_OK;
        });
    }

    private static void trip(SimDevice dev, SimSwitches.State s) {
        int trip = SimSwitches.protect(dev, s);
        if (trip != 0) {
            SimSwitches.record(dev, 0, 1, trip, EX_BY_PROTECT);
            SimSwitches.record(dev, 0, 0, EX_SWITCH, EX_BY_PROTECT);
        }
    }

    /**
     * The meter's past days (its record, [0] today) as energy items, once: Wh in curve bytes 0-2
     * big-endian, byte 3 unused; today's figure goes with the state.
     */
    private static void recordDays(SimDevice dev, ClibElecRecord days) {
        for (SimHistory.Rec rec : SimHistory.state(dev).mRecs) {
            if (rec.mItemType == ITEM_ENERGY) {
                return;
            }
        }
        Calendar day = Calendar.getInstance();
        for (int i = days.mRecord.length - 1; i > 0; i--) {
            int wh = days.mRecord[i];
            day.setTimeInMillis(1000L * days.mLastRecordTime);
            day.add(Calendar.DATE, -i);
            SimHistory.addFigure(dev, ITEM_ENERGY, new byte[]{(byte) (wh >> 16), (byte) (wh >> 8), (byte) wh, 0},
                    (int) (day.getTimeInMillis() / 1000));
        }
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof McbWnF1PdxInfo) || !dev.isSlave()) {
            return false;
        }
        SimSwitches.State s = SimSwitches.state(dev);
        ElectricInfo meter = SimSwitches.electric(dev);
        recordDays(dev, meter.mRecord);
        ClibWnF1PdxState state = new ClibWnF1PdxState();
        state.mVoltage = SimSwitches.VOLTAGE_MV;
        state.mPower = SimSwitches.powerMw(s);
        state.mPowerFactor = 100;
        state.mEnergyAll = meter.mTotal.mElec;
        state.mEnergyPeriod = meter.mPeriod.mElec;
        state.mEnergyPeriodStartTime = meter.mPeriod.mBeginTime;
        state.mEnergyDay = meter.mRecord.mRecord[0];
        state.mRelayState = s.mLines != 0 ? ClibWnF1PdxState.STATE_ON : ClibWnF1PdxState.STATE_OFF;
        state.mLoadThresholdEnable = s.mLoadProtect;
        state.mLoadThreshold = s.mLoadLimit;
        state.mCurrentThresholdEnable = s.mCurrentProtect;
        state.mCurrentThreshold = s.mCurrentLimit;
        ((McbWnF1PdxInfo) data).mState = state;
        return true;
    }
}
