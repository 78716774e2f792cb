package com.galmevo.wukong.dev;

import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the enhanced Wukong with the TV/set-top box remote panel.
 */
public class WukongEnhDevType extends DevType {

    public WukongEnhDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WukongEnhInfo();
    }
}
