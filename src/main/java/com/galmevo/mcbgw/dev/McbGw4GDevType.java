/*
 * 4G gateway device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new McbGw4GInfo.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 4G 网关的设备类型.
 */
public class McbGw4GDevType extends DevType {

    public McbGw4GDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGw4GInfo();
    }
}
