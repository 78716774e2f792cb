/*
 * Device type of the gateway IR air-conditioner remote: the type tables go to DevType unchanged,
 * and each new device gets a McbIrrtInfo.
 */
package com.galmevo.irrt.dev;

import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the gateway IR air-conditioner remote (30/119).
 */
public class McbIrrtDevType extends DevType {

    public McbIrrtDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbIrrtInfo();
    }
}
