package com.galmevo.mcbwuneng.dev;

import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.data.ClibMcbWuneng;
import com.galmevo.mcbwuneng.data.ClibMcbwWnState;
import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;

/**
 * Stand-in for the native device library (Robolectric only): the metering 86-box sockets under a
 * gateway (ext 0x7c), over com.galmevo.switchpanel.SimSwitches. A socket switches its lines
 * (channel 1..n) and measures the draw of its load: current, voltage, power and the energy of each
 * day and month (com.galmevo.electric.SimElectric). The plain sockets (ext 0x76, 0x30) are
 * ShadowMcbNormalWnSlave; both infos are filled here.
 */
@Implements(McbWunengSlave.class)
public class ShadowMcbWunengSlave {
    static {
        SimModel.addFiller(ShadowMcbWunengSlave::fill);
    }

    @Implementation
    protected static int jniCtrlPower(int handle, byte isOn, byte channel) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (dev.mExt != 0x7c || channel < 1 || channel > s.mLineCount) {
                return Clib.RS_INVALID_PARAM;
            }
            int bit = 1 << (channel - 1);
            SimSwitches.setLines(dev, s, isOn != 0 ? bit : 0, bit);
            return Clib.RS_OK;
        });
    }

    @Implementation
    protected static int jniQueryElec(int handle) {
        return SimSwitches.command(handle, (dev, s) -> dev.mExt == 0x7c ? Clib.RS_OK : Clib.RS_NOT_SUPPORT);
    }

    private static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (data instanceof McbNormalWnInfo && dev.isSlave()) {
            ClibMcbwWnState state = new ClibMcbwWnState();
            state.mSupportPeriodTimer = true;
            state.mOnoff = SimSwitches.state(dev).mLines != 0;
            ((McbNormalWnInfo) data).mState = state;
            return true;
        }
        if (!(data instanceof McbWunengInfo) || !dev.isSlave()) {
            return false;
        }
        SimSwitches.State s = SimSwitches.state(dev);
        ClibMcbWuneng wuneng = new ClibMcbWuneng();
        wuneng.mGroupNum = (byte) s.mLineCount;
        wuneng.mSwitchFlag = s.mLines;
        wuneng.mDevType = (byte) SimSwitches.intSetting(dev.mSn, "devtype", 1);
        wuneng.mElecInfo = elecInfo(dev, s);
        ((McbWunengInfo) data).mMcbWuneng = wuneng;
        return true;
    }

    /** Now: current (mA), voltage (mV), power (W); energy (Wh) of each day and of this year's months. */
    private static ClibMcbWnElecInfo elecInfo(SimDevice dev, SimSwitches.State s) {
        ClibMcbWnElecInfo info = new ClibMcbWnElecInfo();
        info.mCurPower = SimSwitches.powerMw(s) / 1000;
        info.mCurVal = SimSwitches.VOLTAGE_MV;
        info.mCurEle = SimSwitches.currentMa(s);
        int[] days = SimSwitches.electric(dev).mRecord.mRecord;
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        info.mMonthEle = new ClibMcbWnElecItem[ClibMcbWnElecInfo.MAX_MONTH];
        for (int m = 0; m < info.mMonthEle.length; m++) {
            Calendar first = Calendar.getInstance();
            first.set(year, m, 1, 8, 0, 0);
            info.mMonthEle[m] = new ClibMcbWnElecItem();
            info.mMonthEle[m].mTimestamp = (int) (first.getTimeInMillis() / 1000);
        }
        info.mDayEle = new ClibMcbWnElecItem[days.length];
        for (int i = 0; i < days.length; i++) {
            info.mDayEle[i] = new ClibMcbWnElecItem();
            info.mDayEle[i].mTimestamp = (int) (day.getTimeInMillis() / 1000);
            info.mDayEle[i].mEle = days[i];
            if (day.get(Calendar.YEAR) == year) {
                info.mMonthEle[day.get(Calendar.MONTH)].mEle += days[i];
            }
            day.add(Calendar.DATE, -1);
        }
        return info;
    }
}
