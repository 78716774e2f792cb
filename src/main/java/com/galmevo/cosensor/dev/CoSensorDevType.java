/*
 * Registers a device type for the given type tables and makes each new device record of that type
 * a CoSensorInfo.
 */
package com.galmevo.cosensor.dev;

import com.galmevo.cosensor.data.CoSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 一氧化碳探测器设备类型 (30 / 54, 120); CoSensorInfo picks the slave by ext type.
 */
public class CoSensorDevType extends DevType {

    public CoSensorDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new CoSensorInfo();
    }
}
