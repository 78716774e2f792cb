package com.galmevo.wukit.data;

import android.support.annotation.Nullable;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * WAN口物理信息
 */
public class ClibWanPhyItem implements Cloneable {
    /**
     * WAN_TYPE_* and NET_TYPE_* are separate value sets that overlap numerically. For example, 1
     * means wired in mWanType but static in mNetworkType.
     */
    public static final byte WAN_TYPE_WIRED = 1;
    public static final byte WAN_TYPE_WIRELESS = 2;
    public static final byte NET_TYPE_NONE = 0;
    public static final byte NET_TYPE_STATIC = 1;
    public static final byte NET_TYPE_DHCP = 2;
    public static final byte NET_TYPE_PPPOE = 3;

    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Native encoding order, with names matching the fields exactly.
        return new String[] {"mIndex", "mWanType", "mNetworkType", "mWanConfig"};
    }

    /**
     * WAN的序号, 默认情况下是0
     */
    public byte mIndex;
    /**
     * WAN口物理信息
     * ------------------------- <br />
     * {@link #WAN_TYPE_WIRED} <br />
     * {@link #WAN_TYPE_WIRELESS} <br />
     * -------------------------
     */
    public byte mWanType;
    /**
    * 当前WAN口支持的网络通信类型
     * ------------------------- <br />
     * {@link #NET_TYPE_NONE} <br />
     * {@link #NET_TYPE_STATIC} <br />
     * {@link #NET_TYPE_DHCP} <br />
     * {@link #NET_TYPE_PPPOE} <br />
     * -------------------------
     */
    public byte mNetworkType;
    /**
     * WAN口的配置项列表
     */
    public ClibWanConfigItem[] mWanConfig;

    /**
     * 获取WAN序号
     * @return 字段值
     */
    public byte getIndex() {
        return mIndex;
    }

    /**
     * 设置WAN序号
     * @param index 字段值
     */
    public void setIndex(byte index) {
        this.mIndex = index;
    }

    /**
     * 获取WAN类型，为有线或者无线
     * @return ------------------------- <br />
     * {@link #WAN_TYPE_WIRED} <br />
     * {@link #WAN_TYPE_WIRELESS} <br />
     * -------------------------
     */
    public byte getWanType() {
        return mWanType;
    }

    /**
     * 获取当前WAN口的网络类型
     * @return ------------------------- <br />
     * {@link #NET_TYPE_NONE} <br />
     * {@link #NET_TYPE_STATIC} <br />
     * {@link #NET_TYPE_DHCP} <br />
     * {@link #NET_TYPE_PPPOE} <br />
     * -------------------------
     */
    public byte getNetworkType() {
        return mNetworkType;
    }

    /**
     * 设置当前WAN口的网络类型
     * @param networkType ------------------------- <br />
     *                    {@link #NET_TYPE_NONE} <br />
     *                    {@link #NET_TYPE_STATIC} <br />
     *                    {@link #NET_TYPE_DHCP} <br />
     *                    {@link #NET_TYPE_PPPOE} <br />
     *                    -------------------------
     */
    public void setNetworkType(byte networkType) {
        // Changes which item findCurrentConfigItem returns. It does not require that a matching
        // item exists; checkSupportNetworkType tests that.
        this.mNetworkType = networkType;
    }

    /**
     * 获取WAN口配置项列表
     * @return 字段值
     */
    public ClibWanConfigItem[] getWanConfig() {
        return mWanConfig;
    }

    /**
     * 查找wan口当前网络模式的配置项
     * @return 找到则返回实例，否则为空
     */
    @Nullable
    public ClibWanConfigItem findCurrentConfigItem() {
        // Returns the first item whose type equals mNetworkType, so later duplicates are ignored.
        // An empty list or no match gives null.
        if (!SysUtils.Arrays.isEmpty(mWanConfig)) {
            int netType = this.mNetworkType;
            for (ClibWanConfigItem item : mWanConfig) {
                // Both sides are bytes widened to int, so values compare exactly, including
                // negatives. Entries in mWanConfig must be non-null.
                if (item.getNetworkType() == netType) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 检测是否支持给定的网络模式
     * @param networkType ------------------------- <br />
     *                    {@link #NET_TYPE_NONE} <br />
     *                    {@link #NET_TYPE_STATIC} <br />
     *                    {@link #NET_TYPE_DHCP} <br />
     *                    {@link #NET_TYPE_PPPOE} <br />
     *                    -------------------------
     * @return true：支持，false：不支持
     */
    public boolean checkSupportNetworkType(byte networkType) {
        // A type counts as supported when any config item carries it. The current mNetworkType is
        // not consulted.
        if (!SysUtils.Arrays.isEmpty(mWanConfig)) {
            for (ClibWanConfigItem item : mWanConfig) {
                if (item.getNetworkType() == networkType) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ClibWanPhyItem clone() throws CloneNotSupportedException {
        ClibWanPhyItem wanPhyItem = (ClibWanPhyItem) super.clone();
        // 对列表执行深度克隆
        if (mWanConfig != null) {
            // The array copy is followed by a per-element clone, so editing a copied item leaves
            // the original's items unchanged.
            wanPhyItem.mWanConfig = mWanConfig.clone();
            for (int i = 0; i < mWanConfig.length; ++i) {
                wanPhyItem.mWanConfig[i] = mWanConfig[i].clone();
            }
        }
        return wanPhyItem;
    }
}
