/*
 * Applies shortcut power control to one device or a group of them. Support and current state are
 * read from the first device whose info reports support. Commands are sent to every device in the
 * list.
 */
package com.galmevo.wukong.impl;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

public class WukongShortcutPowerImpl implements ShortcutPowerImpl {
    private List<WukongDev> mWukongDev = new ArrayList<>();

    public WukongShortcutPowerImpl(@NonNull WukongDev device) {
        mWukongDev.add(device);
    }

    public WukongShortcutPowerImpl(@NonNull List<? extends WukongDev> deviceList) {
        mWukongDev.addAll(deviceList);
    }

    @Override
    public boolean isSupportShortcutPower() {
        // True when any device reports support. An empty list, or devices with no info, give
        // false.
        for (WukongDev device : mWukongDev) {
            WukongInfo info = device.getWukongInfo();
            if (info != null && info.mIsSupportShortcutPower) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int sendShortcutPowerCmd(boolean isOn, boolean isResumeState, int resumeTimeout) {
        for (WukongDev device : mWukongDev) {
            // The native call's result is not checked, so 0 is returned even if a send fails.
            Clib.jniDevShortcutPower(device.getHandle(), isOn, isResumeState, resumeTimeout);
        }
        return 0;
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        for (WukongDev device : mWukongDev) {
            WukongInfo info = device.getWukongInfo();
            if (info != null && info.mIsSupportShortcutPower) {
                return info.mShortcutPower;
            }
        }
        return null;
    }
}
