/*
 * Describes the scene remote device type: it hands the given subtype and extension-type tables to
 * DevType, and createDevInfo returns a new ScrmInfo on each call.
 */
package com.galmevo.scrm.dev;

import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 场景遥控器设备类型: Macbee 从设备子类型30, 扩展类型64
 */
public class ScrmDevType extends DevType {

    public ScrmDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public ScrmInfo createDevInfo() {
        return new ScrmInfo();
    }
}
