/*
 * Hands the type tables to DevType and returns a new Mcb3In1SensorInfo whenever device info is
 * created.
 */
package com.galmevo.multisensor3.dev;

import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 3合1传感器设备类型 (30 / 115)
 */
public class Mcb3In1SensorDevType extends DevType {

    public Mcb3In1SensorDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new Mcb3In1SensorInfo();
    }
}
