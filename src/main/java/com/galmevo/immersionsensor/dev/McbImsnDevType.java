/*
 * Device type of the water-immersion sensor: the type tables go to DevType unchanged, and each new
 * device gets an ImsnInfo for its info.
 */
package com.galmevo.immersionsensor.dev;

import com.galmevo.immersionsensor.data.ImsnInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 水浸传感器设备类型 (30 / 51)
 */
public class McbImsnDevType extends DevType {

    public McbImsnDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new ImsnInfo();
    }
}
