package com.galmevo.htllock.dev;

import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 智能锁设备类型 (sub type 30 ext 49 under a gateway, sub type 152 ext 1 the 617 lock)
 */
public class HtlLockDevType extends DevType {

    public HtlLockDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HtlLockInfo();
    }
}
