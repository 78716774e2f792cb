/*
 * Describes the SOS button device type: both type tables go to DevType unchanged, and
 * createDevInfo returns a new SosInfo on each call.
 */
package com.galmevo.sos.dev;

import com.galmevo.sos.data.SosInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * SOS 紧急按钮设备类型 (30 / 57)
 */
public class SosDevType extends DevType {

    public SosDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SosInfo();
    }
}
