/*
 * Passes the type tables straight to DevType and returns a new McbMul4Info from each createDevInfo
 * call.
 */
package com.galmevo.mul4.dev;

import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 4合1探测器设备类型 (30 / 116)
 */
public class McbMul4DevType extends DevType {

    public McbMul4DevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbMul4Info();
    }
}
