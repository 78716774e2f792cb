package com.galmevo.wuneng.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wuneng.data.WunengS8Info;

/**
 * Device type of the S8 plug with temperature and humidity (ext 0x20): its info carries the model's own data, so WunengInfo's generator
 * can build its device.
 */
public class WunengS8DevType extends WunengDevType {

    public WunengS8DevType(int[] etypes, int[][] subtypes) {
        super(etypes, subtypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WunengS8Info();
    }
}
