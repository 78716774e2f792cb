package com.galmevo.wuneng.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wuneng.data.WunengF1PdxInfo;

/**
 * Device type of the F1 power distribution breaker (ext 0x14): its info carries the model's own data, so WunengInfo's generator
 * can build its device.
 */
public class WunengF1PdxDevType extends WunengDevType {

    public WunengF1PdxDevType(int[] etypes, int[][] subtypes) {
        super(etypes, subtypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WunengF1PdxInfo();
    }
}
