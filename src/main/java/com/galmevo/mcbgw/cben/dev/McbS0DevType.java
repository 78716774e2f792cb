/*
 * S0 gateway device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new S0CbenGwInfo.
 */
package com.galmevo.mcbgw.cben.dev;

import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * S0 网关的设备类型, 带智控指示板时生成 McbGwS0CbenDev.
 */
public class McbS0DevType extends DevType {

    public McbS0DevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new S0CbenGwInfo();
    }
}
