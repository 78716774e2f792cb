/*
 * Registers the Wi-Fi curtain device type for the given type tables and creates a WifiCurtainInfo
 * for each device of that type.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the Wi-Fi curtain motor (0x65/1).
 */
public class WifiCurtainDevType extends DevType {

    public WifiCurtainDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WifiCurtainInfo();
    }
}
