package com.galmevo.ledelight.dev;

import com.galmevo.ledelight.data.MagicLightInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the magic L5 light (RGB + warm/cold), type 26 / 4, 2.
 */
public class MagicLightDevType extends DevType {

    public MagicLightDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new MagicLightInfo();
    }
}
