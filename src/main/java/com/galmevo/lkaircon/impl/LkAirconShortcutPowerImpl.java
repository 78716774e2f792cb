/*
 * Exposes an LkAirconDev through the ShortcutPowerImpl interface, reading the support flag and the
 * current shortcut-power state directly from the device it was built with.
 */
package com.galmevo.lkaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

public class LkAirconShortcutPowerImpl implements ShortcutPowerImpl {
    private LkAirconDev mLkAirconDev;

    public LkAirconShortcutPowerImpl(@NonNull LkAirconDev lkAirconDev) {
        this.mLkAirconDev = lkAirconDev;
    }

    @Override
    public boolean isSupportShortcutPower() {
        return mLkAirconDev.supportShortcutPower();
    }

    @Override
    public int sendShortcutPowerCmd(boolean isOpen, boolean isNowOrDelay, int delayTime) {
        // Passes the open flag, the immediate-or-delayed choice and the delay straight to the
        // native call on the device handle, and converts the returned code with
        // KitRs.clibErrorMap.
        return KitRs.clibErrorMap(Clib.jniDevShortcutPower(mLkAirconDev.getHandle(),
                isOpen, isNowOrDelay, delayTime));
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        return mLkAirconDev.getShortcutPower();
    }
}
