package com.galmevo.irrt.utils;

import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.irrt.dev.McbIrrtSlave;

/**
 * Helpers of the IR remote pages.
 */
public final class IrrtUtils {

    private IrrtUtils() {
    }

    /**
     * @return the IR remote slave of this handle, null if the handle belongs to no such device
     */
    @Nullable
    public static McbIrrtSlave findIrrtSlave(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        return dev instanceof McbIrrtSlave ? (McbIrrtSlave) dev : null;
    }
}
