/*
 * S9 gateway device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new McbGwS9Info.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS9Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * S9 网关的设备类型.
 */
public class McbGwS9DevType extends DevType {

    public McbGwS9DevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS9Info();
    }
}
