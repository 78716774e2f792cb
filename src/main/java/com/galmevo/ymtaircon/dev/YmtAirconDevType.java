/*
 * Device type whose createDevInfo returns a new YmtAirconInfo on each call, the info object for
 * devices of the types passed to the constructor.
 */
package com.galmevo.ymtaircon.dev;

import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the YMT air conditioners (102/1-4).
 */
public class YmtAirconDevType extends DevType {

    public YmtAirconDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new YmtAirconInfo();
    }
}
