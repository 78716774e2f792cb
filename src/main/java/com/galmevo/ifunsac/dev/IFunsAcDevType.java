package com.galmevo.ifunsac.dev;

import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the iFuns access controller (router) (0x96/1).
 */
public class IFunsAcDevType extends DevType {

    public IFunsAcDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new IFunsAcInfo();
    }
}
