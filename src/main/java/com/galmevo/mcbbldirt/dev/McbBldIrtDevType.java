package com.galmevo.mcbbldirt.dev;

import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the BLD IR repeater under a gateway (30/237).
 */
public class McbBldIrtDevType extends DevType {

    public McbBldIrtDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbBldIrtInfo();
    }
}
