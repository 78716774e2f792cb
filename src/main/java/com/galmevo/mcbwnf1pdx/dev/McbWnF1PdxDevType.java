package com.galmevo.mcbwnf1pdx.dev;

import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the F1 power distribution switch under a gateway (30/183).
 */
public class McbWnF1PdxDevType extends DevType {

    public McbWnF1PdxDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbWnF1PdxInfo();
    }
}
