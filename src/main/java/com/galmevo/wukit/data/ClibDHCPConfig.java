/*
 * Holds an AP's DHCP server settings, with gateway, address range and mask as strings and a
 * validity time in seconds, behind a data-valid flag, with plain getters, setters and a
 * field-by-field clone.
 */
package com.galmevo.wukit.data;

/**
 * CLIB模块DHCP服务配置信息结构体
 */
public class ClibDHCPConfig implements Cloneable {
    /**
     * Returns a fresh array naming the six fields in declaration order, from mDataValid to mTime.
     */
    public static String[] memberSequence() {
        return new String[] {"mDataValid", "mGatewayIp", "mStartIp",
                "mEndIp", "mMask", "mTime"};
    }

    /** 是否为有效数据 */
    public boolean mDataValid;
    /** AP 的网关 IP 地址 */
    public String mGatewayIp;
    /** DHCP 服务器起始 IP 地址 */
    public String mStartIp;
    /** DHCP 服务器结束 IP 地址 */
    public String mEndIp;
    /** 网络掩码 */
    public String mMask;
    /** 有效时间(秒) */
    public int mTime;

    public boolean isDataValid() {
        return mDataValid;
    }

    public void setDataValid(boolean dataValid) {
        mDataValid = dataValid;
    }

    public String getGatewayIp() {
        return mGatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        mGatewayIp = gatewayIp;
    }

    public String getStartIp() {
        return mStartIp;
    }

    public void setStartIp(String startIp) {
        mStartIp = startIp;
    }

    public String getEndIp() {
        return mEndIp;
    }

    public void setEndIp(String endIp) {
        mEndIp = endIp;
    }

    public String getMask() {
        return mMask;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    public int getTime() {
        return mTime;
    }

    /**
     * The value is stored as given, so zero or negative seconds pass through.
     */
    public void setTime(int time) {
        mTime = time;
    }

    /**
     * All fields are primitives or Strings, so the shallow copy from super.clone() shares nothing
     * that could change.
     */
    @Override
    public ClibDHCPConfig clone() throws CloneNotSupportedException {
        return (ClibDHCPConfig)super.clone();
    }
}
