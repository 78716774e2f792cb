/*
 * Ties the smart box device type to its data: the constructor passes both type tables to DevType
 * unchanged, and createDevInfo returns a new SmartBoxInfo on each call.
 */
package com.galmevo.smartbox.dev;

import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * Device type of the smart boxes under a gateway (30/114, 30/113).
 */
public class SmartBoxDevType extends DevType {

    public SmartBoxDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SmartBoxInfo();
    }
}
