package com.galmevo.centercontroller.dev;

import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the central air-conditioner controller under a gateway (30/0xeb).
 */
public class McbAcCtrlDevType extends DevType {

    public McbAcCtrlDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbAcCtrlInfo();
    }
}
