/*
 * Registers the gas detector device type for the given type tables and creates a GasSensorInfo for
 * each new device of it.
 */
package com.galmevo.gassensor.dev;

import com.galmevo.gassensor.data.GasSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 智能气体探测器设备类型 (30 / 50)
 */
public class GasSensorDevType extends DevType {

    public GasSensorDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new GasSensorInfo();
    }
}
