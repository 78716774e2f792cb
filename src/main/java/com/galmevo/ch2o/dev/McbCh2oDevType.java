/*
 * Describes the formaldehyde detector device type: DevType gets the type tables, and createDevInfo
 * makes an McbCh2oInfo for each device.
 */
package com.galmevo.ch2o.dev;

import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 甲醛检测仪设备类型 (30 / 55)
 */
public class McbCh2oDevType extends DevType {

    public McbCh2oDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbCh2oInfo();
    }
}
