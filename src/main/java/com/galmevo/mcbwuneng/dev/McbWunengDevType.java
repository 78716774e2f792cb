package com.galmevo.mcbwuneng.dev;

import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the Macbee 86-box socket with energy metering (30/0x7c).
 */
public class McbWunengDevType extends DevType {

    public McbWunengDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbWunengInfo();
    }
}
