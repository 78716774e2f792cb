/*
 * Describes which network features a device reports, as a bitmap whose bit positions are the
 * BIT_ABILITY_ constants, plus the current WiFi mode. Each of the two values has its own support
 * flag, and isSupportNetworkAbility reads the bitmap only when mSupportNetworkAbility is true.
 * memberSequence gives the field order for the native message, toString prints all four fields,
 * and clone copies them; all are primitives, so the copy is independent.
 */
package com.galmevo.wukit.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * The BIT_ABILITY_ constants are bit positions, not masks: BIT_ABILITY_4G = 2 stands for mask 1 <<
 * 2 = 4, and BIT_ABILITY_AC_CONTROL = 10 for mask 1024.
 */
public class ClibNetworkAbility implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // The four names must match the field names exactly and stay in this order for the native
        // encoding.
        return new String[] {"mSupportNetworkAbility", "mNetworkAbility", "mSupportWiFiMode", "mWiFiMode"};
    }

    /**
     * 类型bit位: WiFi
     */
    public static final int BIT_ABILITY_WIFI = 0;
    /**
     * 类型bit位: RJ45
     */
    public static final int BIT_ABILITY_RJ45 = 1;
    /**
     * 类型bit位: 4G
     */
    public static final int BIT_ABILITY_4G = 2;
    /**
     * 类型bit位: WiFi路由配置
     */
    public static final int BIT_ABILITY_WIFI_CONFIG = 3;
    /**
     * 类型bit位: WiFi Wan模式
     */
    public static final int BIT_ABILITY_WIFI_WAN = 4;
    /**
     * 类型bit位: WiFi Lan模式
     */
    public static final int BIT_ABILITY_WIFI_LAN = 5;
    /**
     * 类型bit位: 中继模式
     */
    public static final int BIT_ABILITY_REPEATER = 6;
    /**
     * 类型bit位: RJ45 Wan口
     */
    public static final int BIT_ABILITY_RJ45_WAN = 7;
    /**
     * 类型bit位: RJ45 Lan口
     */
    public static final int BIT_ABILITY_RJ45_LAN = 8;
    /**
     * 类型bit位: 是否支持网络模式配置
     */
    public static final int BIT_ABILITY_NET_MODE_CONFIG = 9;
    /**
     * 类型bit位: AC控制
     */
    public static final int BIT_ABILITY_AC_CONTROL = 10;

    /**
     * WiFi模式：兼容路由器模式
     */
    public static final byte WIFI_MODE_WAN = 0;
    /**
     * WiFi模式：原有LAN模式
     */
    public static final byte WIFI_MODE_LAN = 1;

    /**
     * 是否支持网络能力位图
     */
    public boolean mSupportNetworkAbility;
    /**
     * 网络能力位图
     */
    public int mNetworkAbility;
    /**
     * 是否支持wifi网络模式（兼容路由器网络、Lan网络等）
     */
    public boolean mSupportWiFiMode;
    /**
     * WiFi模式，参见WIFI_MODE_XX
     */
    public byte mWiFiMode;

    /**
     * 是否支持网络模式切换
     * @return true表示支持，false表示不支持
     */
    public boolean isSupportWiFiMode() {
        // getWiFiMode and setWiFiMode do not consult this flag, so callers must check it
        // themselves before trusting or changing the mode.
        return mSupportWiFiMode;
    }

    /**
     * 获取当前网络模式
     * @return ------------------------- <br />
     * WIFI_MODE_XXX <br />
     * -------------------------
     */
    public byte getWiFiMode() {
        return mWiFiMode;
    }

    /**
     * 切换WiFi网络模式
     * @param niMode ------------------------- <br />
     *               WIFI_MODE_XXX <br />
     *               -------------------------
     */
    public void setWiFiMode(byte niMode) {
        // Any byte is stored as given; nothing checks it against WIFI_MODE_WAN or WIFI_MODE_LAN.
        this.mWiFiMode = niMode;
    }

    /**
     * 设备是否支持特定的网络能力
     * @param bitAbility ------------------------- <br />
     *                   BIT_ABILITY_XXX <br />
     *                   -------------------------
     * @return true：表示支持，false：表示不支持
     */
    public boolean isSupportNetworkAbility(int bitAbility) {
        // When the device does not report a bitmap, every ability reads as unsupported, even if
        // bits happen to be set in mNetworkAbility.
        if (!mSupportNetworkAbility) {
            return false;
        }

        // The bitmap and the position index are passed on to SysUtils.Format.checkBinaryBit, e.g.
        // bitAbility = BIT_ABILITY_RJ45_WAN (7) for the RJ45 WAN port.
        return SysUtils.Format.checkBinaryBit(mNetworkAbility, bitAbility);
    }

    @Override
    public String toString() {
        return "ClibNetworkAbility{" +
                "mSupportNetworkAbility=" + mSupportNetworkAbility +
                ", mNetworkAbility=" + mNetworkAbility +
                ", mSupportWiFiMode=" + mSupportWiFiMode +
                ", mWiFiMode=" + mWiFiMode +
                '}';
    }

    /**
     * A shallow copy is complete here because no field refers to another object.
     */
    @Override
    public ClibNetworkAbility clone() throws CloneNotSupportedException {
        // 浅克隆
        return (ClibNetworkAbility) super.clone();
    }
}
