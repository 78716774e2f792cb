/*
 * Describes the door lock device type: DevType gets the sub and extended type tables, and
 * createDevInfo gives each device a fresh McbBoltInfo.
 */
package com.galmevo.bolt.dev;

import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 门锁设备类型 (sub type 30, ext type 35)
 */
public class McbBoltDevType extends DevType {

    public McbBoltDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbBoltInfo();
    }
}
