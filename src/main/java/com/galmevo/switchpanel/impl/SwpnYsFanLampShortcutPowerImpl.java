/*
 * Lets the shortcut power helper drive a Yinsu fan-lamp switch panel by sending commands through
 * the Macbee JNI call and reading state back from the slave. updateSlave must be called before
 * either method, because both use the stored slave.
 */
package com.galmevo.switchpanel.impl;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

public class SwpnYsFanLampShortcutPowerImpl implements ShortcutPowerImpl {
    private SwpnYsFanLampSlave mSlave;

    public void updateSlave(@NonNull SwpnYsFanLampSlave slave) {
        mSlave = slave;
    }
    @Override
    public int sendShortcutPowerCmd(boolean isFan, boolean isOn, int retry) {
        // The raw JNI result is converted with KitRs.clibRsMap before it is returned to the
        // caller.
        int ret = MacbeeSlave.jniMacbSetShortcutPower(mSlave.getHandle(), isFan, isOn, retry);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        return mSlave.getShortcutPower();
    }

    @Override
    public boolean isSupportShortcutPower() {
        return true;
    }
}
