/*
 * Describes the combined panel device type; it keeps its own type tables but creates the same
 * SwitchPanelInfo data object as the plain panel type, a new one per call.
 */
package com.galmevo.switchpanel.dev.union;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the combined switch panels (30/232).
 */
public class SwitchPanelUnionDevType extends DevType {

    public SwitchPanelUnionDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SwitchPanelInfo();
    }
}
