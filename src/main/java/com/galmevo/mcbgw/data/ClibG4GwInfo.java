package com.galmevo.mcbgw.data;

import android.support.annotation.Nullable;

/**
 * <p>4G 网关特有的信息</p>
 */
public class ClibG4GwInfo implements Cloneable {

    // 流量运营商类型定义
    /** 移动 */
    public static final byte OPERATOR_MOBILE = 1;
    /** 联通 */
    public static final byte OPERATOR_UNICOM = 2;
    /** 电信 */
    public static final byte OPERATOR_TELECOM = 3;

    //网络优先级
    public static final byte PRIORITY_WIFI = 1;
    /**
     * These are the values for mNetPriority.
     */
    public static final byte PRIORITY_4G = 2;

    // 网络连接状态类型定义
    /** WIFI 连接状态 */
    public static final int TYPE_WIFI_STATE = 0;
    /** 以太网连接状态 */
    public static final int TYPE_ETH_STATE = 1;
    /** 4G 连接状态 */
    public static final int TYPE_4G_STATE = 2;
    //设备链接状态定义
    /** 无网状态 */
    public static final int LINK_STATE_NONE = 0;
    /** 已连接 */
    public static final int LINK_STATE_CONNECTED = 1;
    /** 未连接 */
    public static final int LINK_STATE_DISCONNECT = 2;
    /** 连接中 */
    public static final int LINK_STATE_CONNECTING = 3;
    /** 连接失败 */
    public static final int LINK_STATE_FAIL = 4;
    /** 禁用连接 */
    public static final int LINK_STATE_DISABLE = 5;

    /** 本月已用流量(M) */
    public long mMonthUsedData;
    /** 信号强度 */
    public byte mRssi;
    /** 网络运营商*/
    public byte mOperatorType;
    /** WIFI 是否开启 */
    public boolean mSwitchWifi;
    /** 4G 是否开启 */
    public boolean mSwitch4g;
    /**
     * 网络优先级
     * PRIORITY_WIFI：有线与WIFI优先
     * PRIORITY_4G：有线与4G优先
     */
    public byte mNetPriority;

    /** 是否支持设备连接网络状态 */
    public boolean mSupportDevLinkState;
    /** 设备连接网络状态(0.wifi 1.以太网 2.4G) */
    public byte[] mDevLinkState;
    /** 是否支持移动流量网络状态 */
    public boolean mSupportMobileNet;
    /** SIM卡ICCID编号 */
    public String mIcCid;

    /**
     * 获取成员顺序
     *
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        // Names must match the field names exactly. Renaming a field needs the same change here.
        return new String[]{"mMonthUsedData", "mRssi", "mOperatorType", "mSwitchWifi", "mSwitch4g",
                "mNetPriority", "mSupportDevLinkState", "mDevLinkState", "mSupportMobileNet", "mIcCid"};
    }

    /**
     * 获取本月已使用流量(M)
     *
     * @return 本月已使用流量(M)
     */
    public long getMonthUsedData() {
        return mMonthUsedData;
    }

    /**
     * 获取流量网络信号强度
     *
     * @return RSSI
     */
    public byte getRssi() {
        return mRssi;
    }

    /**
     * 获取运营商类型
     *
     * @return 运营商
     */
    public byte getOperatorType() {
        return mOperatorType;
    }

    /**
     * 设置运营商类型
     *
     * @param operatorType 运营商类型
     */
    public void setOperatorType(byte operatorType) {
        this.mOperatorType = operatorType;
    }

    /**
     * 获取WIFI是否开启
     *
     * @return 是否开启
     */
    public boolean isSwitchWifi() {
        return mSwitchWifi;
    }

    /**
     * 设置wifi开启标识
     *
     * @param switchWifi 是否开启
     */
    public void setSwitchWifi(boolean switchWifi) {
        this.mSwitchWifi = switchWifi;
    }

    /**
     * 获取4G是否打开
     *
     * @return 是否打开
     */
    public boolean isSwitch4g() {
        return mSwitch4g;
    }

    /**
     * 设置4G开启标识
     *
     * @param switch4g 是否开启
     */
    public void setSwitch4g(boolean switch4g) {
        this.mSwitch4g = switch4g;
    }

    /**
     * 获取网络优先级
     *
     * @return 网络优先级
     */
    public byte getNetPriority() {
        return mNetPriority;
    }

    /**
     * 设置网络优先级
     *
     * @param netPriority 网络优先级
     */
    public void setNetPriority(byte netPriority) {
        this.mNetPriority = netPriority;
    }

    /**
     * 是否支持获取设备连接状态
     *
     * @return 是否支持获取设备连接状态
     */
    public boolean isSupportDevLinkState() {
        return mSupportDevLinkState;
    }

    /**
     * 获取指定类型的网络连接状态
     *
     * @param type 网络连接状态类型
     * @return 连接状态
     * LINK_STATE_CONNECTED : 已连接
     * LINK_STATE_DISCONNECT : 未连接
     * LINK_STATE_CONNECTING : 连接中
     * LINK_STATE_FAIL : 连接失败
     * LINK_STATE_DISABLE : 禁用连接
     */
    public int getLinkState(int type) {
        // Returns LINK_STATE_NONE when unsupported or when there is no array. type is an index
        // from TYPE_WIFI_STATE to TYPE_4G_STATE.
        if (!mSupportDevLinkState || null == mDevLinkState) {
            return LINK_STATE_NONE;
        }
        if (type >= 0 && type < mDevLinkState.length) {
            // The byte is widened to int. It is not checked against the LINK_STATE_* values.
            return mDevLinkState[type];
        }
        // An index outside the array gives LINK_STATE_NONE, e.g. type 2 with a 2-element array.
        return LINK_STATE_NONE;
    }

    /**
     * 获取4G卡cid
     *
     * @return 4G卡cid
     */
    @Nullable
    public String getIcCid() {
        // Returns null unless mobile networking is supported, even if mIcCid holds a value.
        return mSupportMobileNet ? mIcCid : null;
    }

    @Override
    protected ClibG4GwInfo clone() throws CloneNotSupportedException {
        // The copy is shallow: the clone shares the mDevLinkState array.
        return (ClibG4GwInfo) super.clone();
    }
}
