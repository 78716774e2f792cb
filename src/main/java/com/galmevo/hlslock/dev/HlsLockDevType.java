/*
 * Makes DevType create an HlsLockInfo for each device matching the given sub and ext type tables.
 */
package com.galmevo.hlslock.dev;

import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 门锁设备类型 (sub type 30, ext type 190)
 */
public class HlsLockDevType extends DevType {

    public HlsLockDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HlsLockInfo();
    }
}
