/*
 * Runs shortcut power on and off across one or more sub-controller devices. Support is reported if
 * any contained sub-device supports it, and the status comes from the first device that does.
 * Commands go through the native layer to every sub-device in the list.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

public class SubCtrlDevShortcutPowerImpl implements ShortcutPowerImpl {
    /**
     * Either constructor fills this list, and only the AbsSubCtrlDev entries in it are acted on.
     */
    private List<BaseDev> mDev = new ArrayList<>();

    public SubCtrlDevShortcutPowerImpl(@NonNull BaseDev devs) {
        mDev.add(devs);
    }

    public SubCtrlDevShortcutPowerImpl(@NonNull List<? extends BaseDev> devs){
        mDev.addAll(devs);
    }

    @Override
    public boolean isSupportShortcutPower() {
        // 只要有一个设备支持即可
        for (BaseDev dev : mDev) {
            // One supporting sub-device is enough; nulls and devices of other types are skipped.
            if (dev != null && dev instanceof AbsSubCtrlDev) {
                if (((AbsSubCtrlDev) dev).isSupportShortcutPower()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int sendShortcutPowerCmd(boolean open, boolean expedited, int delayShutdownTimeInSec) {
        for (BaseDev dev : mDev) {
            if (dev instanceof AbsSubCtrlDev) {
                // Sent to every sub-device whether or not it reports support. The native call's
                // result is not checked, and the method always returns 0.
                CenterCtrlInfo.jniDevShortcutPower(dev.getHandle(), ((AbsSubCtrlDev) dev).getId(), open,
                        expedited, delayShutdownTimeInSec);
            }
        }
        return 0;
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        // 返回支持的设备的属性
        for (BaseDev dev : mDev) {
            // Returns the status of the first supporting sub-device, or null when there is none.
            if (dev != null && dev instanceof AbsSubCtrlDev) {
                if (((AbsSubCtrlDev) dev).isSupportShortcutPower()) {
                    return ((AbsSubCtrlDev) dev).getShortcutPower();
                }
            }
        }
        return null;
    }
}
