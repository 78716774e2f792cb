/*
 * Device type of the door lock whose createDevInfo returns a new YtLockInfo each time it is
 * called.
 */
package com.galmevo.ytlock.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.ytlock.data.YtLockInfo;

/**
 * <p>描述: 门锁设备类型 (sub type 30, ext type 38)
 */
public class YtLockDevType extends DevType {

    public YtLockDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new YtLockInfo();
    }
}
