/*
 * Describes the temperature-humidity sensor device type: both type tables go to DevType unchanged,
 * and createDevInfo returns a new TempHumiInfo on each call.
 */
package com.galmevo.temphumisensor.dev;

import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 温湿度传感器设备类型 (30 / 41)
 */
public class TempHumiDevType extends DevType {

    public TempHumiDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new TempHumiInfo();
    }
}
