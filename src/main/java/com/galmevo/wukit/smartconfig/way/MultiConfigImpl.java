/*
 * Configures a device through the native smart-config command while the phone stays on Wi-Fi, with
 * a 160-count run whose last 15 counts only wait for the device.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class MultiConfigImpl extends BaseWifiDevConfig {
    public static final int DEF_TOTAL_TIME = 160;
    public static final int DEF_WAIT_TIME = 15;

    public MultiConfigImpl(String configName) {
        super(configName);
        setConfigTime(DEF_TOTAL_TIME, DEF_WAIT_TIME);
    }

    @Override
    public void start() {
        if (!SysUtils.Net.isWiFiEnable()) {
            // With Wi-Fi off only event 335 is sent, and nothing is started.
            notifyState(335);
        } else {
            super.start();
        }
    }

    @Override
    public int doStartCmd() {
        Log.SmartConfig.d("do multi start cmd");
        // The native command also receives the total duration.
        return KitRs.clibRsMap(Clib.jniStartSmartConfig(mWifiOccSsid, mWifiPassword, mDurationTime));
    }

    @Override
    public int doStopCmd() {
        Log.SmartConfig.d("do multi stop cmd");
        return Clib.jniStopSmartConfig();
    }
}
