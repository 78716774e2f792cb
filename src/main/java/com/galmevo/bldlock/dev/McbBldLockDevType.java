/*
 * Lock device type, registered by the module with its subtype and ext type lists. It creates empty
 * McbBldLockInfo records.
 */
package com.galmevo.bldlock.dev;

import com.galmevo.bldlock.data.McbBldLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 *
 *  门锁设备类型
 */
public class McbBldLockDevType extends DevType {
    /*sub Tpye 30*/  public static final int SUBTYPE_BLD_LOCK = 30;

    /*extTpye 45*/  public static final int EXTTYPE_BLD_LOCK = 45;
    /**
     * extTypes has one row per entry in subTypes, as in the module's {30} with {{45}}.
     */
    public McbBldLockDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // Returns a fresh record that the native copy fills later.
        return new McbBldLockInfo();
    }
}
