/*
 * Registers the gateway curtain device type for the given type tables and creates an
 * McbCurtainInfo for each new device of that type.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the gateway curtain motors (30/0x42, 30/0x3b).
 */
public class McbCurtainDevType extends DevType {

    public McbCurtainDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbCurtainInfo();
    }
}
