/*
 * Configures a device over a phone hotspot. The base start runs the hotspot config command, after
 * which the current Wi-Fi settings are saved and a hotspot with fixed credentials is opened. Of
 * the default 80 counts, the last 30 are spent with the hotspot closed and Wi-Fi reopened while
 * the run waits for the device to join.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class ApConfigImpl extends BaseWifiDevConfig {
    public static final int DEF_TOTAL_TIME = 80;
    public static final int DEF_WAIT_TIME = 30;
    private static final String DEF_AP_SSID = "ap_config";
    private static final String DEF_AP_PASSWORD = "smartconfig";

    public ApConfigImpl(String configName) {
        super(configName);
        setConfigTime(DEF_TOTAL_TIME, DEF_WAIT_TIME);
    }

    @Override
    public void start() {
        super.start();
        // The base start has already dispatched event 331 and started nothing, so the hotspot
        // stays closed.
        if (mWifiOccSsid == null) {
            return;
        }
        Log.SmartConfig.d("do open ap and close wifi");
        // 保存WIFI配置
        if (SysUtils.Net.isWiFiEnable()) {
            SysUtils.Net.saveWiFiConfig();
        }
        // 打开热点
        if (!SysUtils.Net.startWiFiAp(DEF_AP_SSID, DEF_AP_PASSWORD)) {
            // A hotspot failure only dispatches event 332; the countdown and search keep running.
            notifyState(332);
        }
    }

    @Override
    public void waitDeviceConnect() {
        super.waitDeviceConnect();
        Log.SmartConfig.d("do close ap and open wifi");
        // 关闭热点
        if (!SysUtils.Net.closeWiFiAp()) {
            // If the hotspot cannot be closed, Wi-Fi is not reopened.
            notifyState(333);
        } else if (!SysUtils.Net.openWiFi()) {
            // 打开WIFI网络失败
            notifyState(334);
        }
    }

    @Override
    public void stop() {
        super.stop();
        Log.SmartConfig.d("do close ap and open wifi");
        // 关闭热点
        SysUtils.Net.closeWiFiAp();
        // Failures here are not reported, and Wi-Fi is reopened only if it is still off.
        if (!SysUtils.Net.isWiFiEnable()) {
            SysUtils.Net.openWiFi();
        }
    }

    @Override
    public int doStartCmd() {
        Log.SmartConfig.d("do ap start cmd");
        // Unlike doStopCmd, the native result is mapped through KitRs.clibRsMap.
        return KitRs.clibRsMap(Clib.jniStartSmartConfigHotSpot(mWifiOccSsid, mWifiPassword));
    }

    @Override
    public int doStopCmd() {
        Log.SmartConfig.d("do ap stop cmd");
        return Clib.jniStopSmartConfig();
    }
}
