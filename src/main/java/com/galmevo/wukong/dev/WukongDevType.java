/*
 * Provides a DevType for the device and subtype ids given to its constructor. Its createDevInfo
 * returns a new WukongInfo on each call.
 */
package com.galmevo.wukong.dev;

import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the Wi-Fi Wukong air-conditioner controllers.
 */
public class WukongDevType extends DevType {

    public WukongDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WukongInfo();
    }
}
