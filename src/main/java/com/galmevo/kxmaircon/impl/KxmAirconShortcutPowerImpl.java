/*
 * Connects the shortcut power helper to one KxmAirconDev. Support checks and status reads go to
 * the device, and on/off commands go through the Clib JNI call with the device handle.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

/**
 * desc:根据各自设备接口实现获取指令和快捷开关机控制指令发送的方法
 *
 */
public class KxmAirconShortcutPowerImpl implements ShortcutPowerImpl {
    private KxmAirconDev mKxmAirconDev;

    public KxmAirconShortcutPowerImpl(@NonNull KxmAirconDev kxmAirconDev) {
        this.mKxmAirconDev = kxmAirconDev;
    }

    @Override
    public boolean isSupportShortcutPower() {
        return mKxmAirconDev.supportShortcutPower();
    }

    @Override
    public int sendShortcutPowerCmd(boolean on, boolean allLi, int li_num) {
        // The raw Clib return code is translated by KitRs.clibErrorMap before the caller sees it.
        return KitRs.clibErrorMap(Clib.jniDevShortcutPower(mKxmAirconDev.getHandle(), on, allLi, li_num));
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        return mKxmAirconDev.getShortcutPower();
    }
}
