/*
 * Describes the wall switch panel device type: the constructor passes both type tables to DevType
 * unchanged, and createDevInfo returns a new SwitchPanelInfo on each call.
 */
package com.galmevo.switchpanel.dev;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the wall switch panels (30/37, 75, 76, 145, 146, 102, 106, 233).
 */
public class SwitchPanelDevType extends DevType {

    public SwitchPanelDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SwitchPanelInfo();
    }
}
