/*
 * Describes the smoke detector device type: both type tables go to DevType unchanged, and
 * createDevInfo returns a new SmokeSensorInfo on each call.
 */
package com.galmevo.smokesensor.dev;

import com.galmevo.smokesensor.data.SmokeSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 烟雾探测器设备类型 (30 / 56)
 */
public class SmokeSensorDevType extends DevType {

    public SmokeSensorDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SmokeSensorInfo();
    }
}
