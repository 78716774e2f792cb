/*
 * Connects the shared shortcut power helper to a heat valve slave device. The support check and
 * the current settings are read from the slave, and the set command goes to the native layer with
 * the slave's handle. updateHeatValveSlave must run before any other method, because each of them
 * dereferences the stored slave.
 */
package com.galmevo.heatvalve.impl;

import android.support.annotation.NonNull;

import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

/**
 * 地暖阀快捷开关机相关接口实现类
 */
public class MacHeatValveShortcutPowerImpl implements ShortcutPowerImpl {

    private McbHeatValveSlave mHeatValveSlave;

    /**
     * 设置实时数据更新使用的McbHeatValveSlave对象
     * @param heatValveSlave {@link McbHeatValveSlave}
     */
    public void updateHeatValveSlave(@NonNull McbHeatValveSlave heatValveSlave) {
        mHeatValveSlave = heatValveSlave;
    }

    @Override
    public boolean isSupportShortcutPower() {
        return mHeatValveSlave.isSupportShortcutPower();
    }

    @Override
    public int sendShortcutPowerCmd(boolean isSupport, boolean isEnable, int dayOfWeek) {
        int ret = MacbeeSlave.jniMacbSetShortcutPower(mHeatValveSlave.getHandle(),
                isSupport, isEnable, dayOfWeek);
        // The native call returns a raw library code, and clibRsMap converts it into the kit's
        // result code for the caller.
        return KitRs.clibRsMap(ret);
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        return mHeatValveSlave.getShortcutPower();
    }
}
