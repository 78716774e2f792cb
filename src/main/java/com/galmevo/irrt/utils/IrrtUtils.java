package com.galmevo.irrt.utils;

import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.irrt.dev.McbIrrtSlave;

/**
 * Helpers of the IR remote pages.
 */
public final class IrrtUtils {

    private IrrtUtils() {
    }

    /**
     * @return the IR remote slave of this handle, or the one a device lists under its handle;
     *         null if there is none
     */
    @Nullable
    public static McbIrrtSlave findIrrtSlave(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev != null) {
            // an IR remote lists itself; the 6-in-1 sensor lists its IR remote under its own handle
            for (DevUiInterface child : dev.getDevUIInterface()) {
                if (child instanceof McbIrrtSlave) {
                    return (McbIrrtSlave) child;
                }
            }
        }
        return null;
    }
}
