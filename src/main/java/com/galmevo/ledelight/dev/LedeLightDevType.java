/*
 * Device type of the Wi-Fi colour light: the type tables go to DevType unchanged, and each new
 * device gets a LedeLightInfo.
 */
package com.galmevo.ledelight.dev;

import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the Wi-Fi colour light (LEDE), type 26 / 1.
 */
public class LedeLightDevType extends DevType {

    public LedeLightDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new LedeLightInfo();
    }
}
