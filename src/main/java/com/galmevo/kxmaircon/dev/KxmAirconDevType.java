/*
 * Device type of the KXM thermostats: the type tables go to DevType unchanged, and each new device
 * gets a KxmAirconInfo.
 */
package com.galmevo.kxmaircon.dev;

import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the KXM thermostats (96/8, 96/10).
 */
public class KxmAirconDevType extends DevType {

    public KxmAirconDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new KxmAirconInfo();
    }
}
