/*
 * Passes the type tables to DevType and builds a new McbMul6Info for each createDevInfo call.
 */
package com.galmevo.multisensor6.dev;

import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 6合1 多功能探测器设备类型 (30 / 125)
 */
public class McbMul6DevType extends DevType {

    public McbMul6DevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbMul6Info();
    }
}
