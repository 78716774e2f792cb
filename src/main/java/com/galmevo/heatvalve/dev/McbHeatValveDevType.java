/*
 * Registers the gateway radiator valve device type for the given type tables and creates a
 * McbHeatValveInfo for each new device of it.
 */
package com.galmevo.heatvalve.dev;

import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the radiator valves under a gateway (30/53, 110, 122).
 */
public class McbHeatValveDevType extends DevType {

    public McbHeatValveDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbHeatValveInfo();
    }
}
