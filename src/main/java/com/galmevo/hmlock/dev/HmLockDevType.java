/*
 * Makes DevType create an HmLockInfo for each device matching the given sub and ext type tables.
 */
package com.galmevo.hmlock.dev;

import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 门锁设备类型 (sub type 30, ext type 182)
 */
public class HmLockDevType extends DevType {

    public HmLockDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HmLockInfo();
    }
}
