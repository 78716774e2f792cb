/*
 * Device type of the LK thermostat: the type tables go to DevType unchanged, and each new device
 * gets an LkAirconInfo.
 */
package com.galmevo.lkaircon.dev;

import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the LK thermostat (96/9).
 */
public class LkAirconDevType extends DevType {

    public LkAirconDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new LkAirconInfo();
    }
}
