/*
 * Links the given device type and subtype tables to the mini Wukong data class through DevType.
 */
package com.galmevo.mnwk.dev;

import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the gateway mini Wukong air-conditioner controllers (30/65, 30/97).
 */
public class McbWukongDevType extends DevType {

    public McbWukongDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // Builds a new McbWukongInfo on every call, so no two devices share an instance.
        return new McbWukongInfo();
    }
}
