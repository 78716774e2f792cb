/*
 * CBEN gateway device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new CbenGwInfo.
 */
package com.galmevo.mcbgw.cben.dev;

import com.galmevo.mcbgw.cben.data.CbenGwInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * CBEN 网关的设备类型.
 */
public class CbenGwDevType extends DevType {

    public CbenGwDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new CbenGwInfo();
    }
}
