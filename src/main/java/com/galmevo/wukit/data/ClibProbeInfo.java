/*
 * Holds the configuration of a probed device: its home id (0 when not in a home), its
 * configuration time and whether it can set a Wi-Fi ssid.
 */
package com.galmevo.wukit.data;

/**
 * 探测到的设备的配置信息
 */
public class ClibProbeInfo {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mHomeId", "mConfigedTime", "mSupportWifiSsidSet"};
    }

    /** 设备所属家庭id, 0为未加入家庭 */
    public int mHomeId;
    /** 设备配置(配网)的时间 */
    public int mConfigedTime;
    /** 是否支持设置WiFi ssid */
    public boolean mSupportWifiSsidSet;
}
