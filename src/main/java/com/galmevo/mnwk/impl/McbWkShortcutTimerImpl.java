/*
 * Drives shortcut power for one or more McbWukongSlave devices held in a private copied list.
 * Support is true if any slave supports it. Sending issues the native command to every slave,
 * support or not, and returns 0. Reading returns the state of the first supporting slave, or null.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：悟空写快捷定时器 接口实现
 *
 */
public class McbWkShortcutTimerImpl implements ShortcutPowerImpl {
    private List<McbWukongSlave> mMcbWkSlave;

    public McbWkShortcutTimerImpl(@NonNull McbWukongSlave devInfo) {
        // The slaves are held in a private list, so callers cannot add or remove members
        // afterwards.
        mMcbWkSlave = new ArrayList<>();
        this.mMcbWkSlave.add(devInfo);
    }

    public McbWkShortcutTimerImpl(@NonNull List<McbWukongSlave> devInfo) {
        mMcbWkSlave = new ArrayList<>();
        // The caller's list is copied, so later changes to that list do not affect this object.
        this.mMcbWkSlave.addAll(devInfo);
    }

    @Override
    public boolean isSupportShortcutPower() {
        for (McbWukongSlave slave : mMcbWkSlave) {
            if (slave.isSupportShortcutPower()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int sendShortcutPowerCmd(boolean powerOn, boolean isTimer, int delayTime) {
        for (McbWukongSlave slave : mMcbWkSlave) {
            // The native return value is not used, and the method returns 0 whatever these calls
            // do.
            MacbeeSlave.jniMacbSetShortcutPower(slave.getHandle(),
                    powerOn, isTimer, delayTime);
        }
        return 0;
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        for (McbWukongSlave slave : mMcbWkSlave) {
            if (slave.isSupportShortcutPower()) {
                return slave.getShortcutPower();
            }
        }
        // Returns null when no slave supports shortcut power, including when the list is empty.
        return null;
    }
}
