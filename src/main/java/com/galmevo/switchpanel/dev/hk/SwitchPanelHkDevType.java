/*
 * Describes the HK linked panel device type: both type tables go to DevType unchanged, and
 * createDevInfo returns a new SwitchPanelHkInfo on each call.
 */
package com.galmevo.switchpanel.dev.hk;

import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the HK linked switch panels (30/242).
 */
public class SwitchPanelHkDevType extends DevType {

    public SwitchPanelHkDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SwitchPanelHkInfo();
    }
}
