/*
 * Door magnet device type: the constructor passes both type arrays to DevType unchanged, and each
 * createDevInfo call returns a new DoorMagnetInfo.
 */
package com.galmevo.mcbdoormagnet.dev;

import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 门磁设备类型 (30 / 36, 43, 39, 67)
 */
public class DoorMagnetDevType extends DevType {

    public DoorMagnetDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new DoorMagnetInfo();
    }
}
