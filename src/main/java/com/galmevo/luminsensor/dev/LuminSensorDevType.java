/*
 * Device type whose subtype and extension arrays go straight to DevType, and whose createDevInfo
 * returns a new LuminSensorInfo on each call.
 */
package com.galmevo.luminsensor.dev;

import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 光照传感器设备类型 (30 / 100)
 */
public class LuminSensorDevType extends DevType {

    public LuminSensorDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new LuminSensorInfo();
    }
}
