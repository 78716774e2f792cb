/*
 * Adapts an AcoustoopticAlarmSlave to LightWcInterface for warm/cold light control. Getters read
 * the slave's current light stat and return 0 when the slave or stat is absent; setters change
 * that stat object in place and push it through ctrlAtpLight. getCtrlModeId keeps a setter within
 * modes 8 to 11, switching to 9 otherwise, so cold or brightness edits land in one of those modes.
 */
package com.galmevo.acoustoopticalarm.impl;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.comm.light.impl.LightWcInterface;

/**
 * Every setter edits the stat returned by getLightStat, sends it with ctrlAtpLight command 10, and
 * returns that result. It returns -1 when there is no slave or no light state.
 */
public class AcoustoopticLightWcImpl  implements LightWcInterface {
    /**
     * May be null; each method checks it before use instead of the constructor rejecting it.
     */
    private AcoustoopticAlarmSlave mSlave;

    public AcoustoopticLightWcImpl(AcoustoopticAlarmSlave slave) {
        mSlave = slave;
    }

    @Override
    public int setNightMode() {
        if (mSlave == null || mSlave.getLightStat() == null) {
            return -1;
        }

        CLibAtpLightStat stat = mSlave.getLightStat();
        stat.setPower(true);
        stat.setCold((byte) 50);
        stat.setColdLight((byte) 1);
        // Mode 8 is the value isNightMode and isWcCtrlMode test for, so both report true once the
        // stat keeps it.
        stat.setModeId(8);

        return mSlave.ctrlAtpLight((byte) 10,stat);
    }

    @Override
    public boolean isNightMode() {
        return getModeId() == 8;
    }

    @Override
    public int setColdAndLight(byte coldValue, byte coldLightValue) {
        if (mSlave == null || mSlave.getLightStat() == null) {
            return -1;
        }
        CLibAtpLightStat stat = mSlave.getLightStat();
        // Mode is set from getCtrlModeId before sending, so a stat in a non-control mode, say 3,
        // goes out as mode 9 with the new cold and brightness values.
        stat.setModeId(getCtrlModeId());
        stat.setCold(coldValue);
        stat.setColdLight(coldLightValue);

        return mSlave.ctrlAtpLight((byte) 10,stat);
    }

    @Override
    public int setDaEnable(boolean enable) {
        return 0;
    }

    @Override
    public boolean isDaEnabled() {
        return false;
    }

    @Override
    public byte getCold() {
        if (mSlave == null) {
            return 0;
        }
        CLibAtpLightStat stat = mSlave.getLightStat();
        if (stat != null) {
            return (byte)stat.getCold();
        }
        return 0;
    }

    @Override
    public int setCold(byte coldValue) {
        if (mSlave == null || mSlave.getLightStat() == null) {
            return -1;
        }

        CLibAtpLightStat stat = mSlave.getLightStat();
        stat.setModeId(getCtrlModeId());
        stat.setCold(coldValue);

        return mSlave.ctrlAtpLight((byte) 10,stat);
    }

    @Override
    public int setColdLight(byte coldLightValue) {
        if (mSlave == null || mSlave.getLightStat() == null) {
            return -1;
        }

        CLibAtpLightStat stat = mSlave.getLightStat();
        stat.setModeId(getCtrlModeId());
        stat.setColdLight(coldLightValue);

        return mSlave.ctrlAtpLight((byte) 10,stat);
    }

    @Override
    public byte getColdLight() {
        if (mSlave == null) {
            return 0;
        }

        CLibAtpLightStat stat = mSlave.getLightStat();
        if (stat != null) {
            return (byte)stat.getColdLight();
        }
        return 0;
    }

    @Override
    public boolean isWcCtrlMode() {
        byte modeId = getModeId();
        // Example: mode 10 gives true; mode 3, or the 0 returned when there is no slave, gives
        // false.
        return modeId == 8
                || modeId == 9
                || modeId == 11
                || modeId == 10;
    }

    @Override
    public int setModeId(byte mode) {
        if (mSlave == null || mSlave.getLightStat() == null) {
            return -1;
        }

        CLibAtpLightStat stat = mSlave.getLightStat();
        stat.setModeId(mode);
        // Cold comes from CLibAtpLightStat.getColdValueByModeId and brightness resets to 100, so
        // choosing a mode discards earlier cold and brightness edits.
        stat.setCold(CLibAtpLightStat.getColdValueByModeId(mode));
        stat.setColdLight((byte) 100);

        return mSlave.ctrlAtpLight((byte) 10,stat);
    }

    @Override
    public byte getModeId() {
        if (mSlave == null) {
            return 0;
        }

        CLibAtpLightStat stat = mSlave.getLightStat();
        if (stat != null) {
            return (byte)stat.getModeId();
        }
        return 0;
    }

    // Falls back to mode 9 when the current mode is not a warm/cold control mode
    private byte getCtrlModeId() {
        // Example: current mode 11 is kept; current mode 2 becomes 9.
        return isWcCtrlMode() ? getModeId() : 9;
    }
}
