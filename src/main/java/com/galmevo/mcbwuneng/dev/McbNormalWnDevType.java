/*
 * Plain socket device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new McbNormalWnInfo.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the Macbee plain socket (30/0x76, 0x30).
 */
public class McbNormalWnDevType extends DevType {

    public McbNormalWnDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbNormalWnInfo();
    }
}
