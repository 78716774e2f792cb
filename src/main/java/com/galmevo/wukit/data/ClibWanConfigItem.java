package com.galmevo.wukit.data;

import java.io.Serializable;

/**
 * wan配置信息
 */
public class ClibWanConfigItem implements Cloneable, Serializable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // ClibWanConfigReqItem appends mIndex after these nine names. A field added here shifts
        // mIndex's position in the subclass encoding.
        return new String[] {"mNetworkType", "mName", "mPwd", "mIp", "mPeerIp", "mMask", "mGatewayIp", "mMainDNS", "mSubDNS"};
    }

    /**
     * 网络类型<br />
     * <ul>
     *     <li>{@link ClibWanPhyItem#NET_TYPE_NONE}</li>
     *     <li>{@link ClibWanPhyItem#NET_TYPE_STATIC}</li>
     *     <li>{@link ClibWanPhyItem#NET_TYPE_DHCP}</li>
     *     <li>{@link ClibWanPhyItem#NET_TYPE_PPPOE}</li>
     * </ul>
     */
    public byte mNetworkType;
    /**
     * 名字<br />
     */
    public String mName;
    /**
     * 密码<br />
     */
    public String mPwd;
    /**
     * 本机IP地址<br />
     */
    public String mIp;
    /**
     * 对端IP地址<br />
     */
    public String mPeerIp;
    /**
     * 子网掩码<br />
     */
    public String mMask;
    /**
     * 网关地址<br />
     */
    public String mGatewayIp;
    /**
     * DNS1<br />
     */
    public String mMainDNS;
    /**
     * DNS2<br />
     */
    public String mSubDNS;

    /**
     * 获取WAN口的网络通信类型
     * @return ------------------------- <br />
     * {@link ClibWanPhyItem#NET_TYPE_NONE}<br />
     * {@link ClibWanPhyItem#NET_TYPE_STATIC}<br />
     * {@link ClibWanPhyItem#NET_TYPE_DHCP}<br />
     * {@link ClibWanPhyItem#NET_TYPE_PPPOE}<br />
     * -------------------------
     */
    public byte getNetworkType() {
        // One of ClibWanPhyItem's NET_TYPE_* values. ClibWanPhyItem uses it to pick this item as
        // the configuration for that type.
        return mNetworkType;
    }

    /**
     * 设置WAN口的网络通信类型
     * @param networkType ------------------------- <br />
     *                    {@link ClibWanPhyItem#NET_TYPE_NONE}<br />
     *                    {@link ClibWanPhyItem#NET_TYPE_STATIC}<br />
     *                    {@link ClibWanPhyItem#NET_TYPE_DHCP}<br />
     *                    {@link ClibWanPhyItem#NET_TYPE_PPPOE}<br />
     *                    -------------------------
     */
    public void setNetworkType(byte networkType) {
        // No range check is made. If the value does not equal the owning
        // ClibWanPhyItem.mNetworkType, findCurrentConfigItem will not return this item.
        this.mNetworkType = networkType;
    }

    /**
     * 获取WAN口本机名字
     * @return 字段值
     */
    public String getName() {
        return mName;
    }

    /**
     * 设置WAN口本机名字
     * @param name 字段值
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * 获取WAN口字段密码
     * @return 字段值
     */
    public String getPwd() {
        return mPwd;
    }

    /**
     * 设置WAN口字段密码
     * @param pwd 字段值
     */
    public void setPwd(String pwd) {
        this.mPwd = pwd;
    }

    /**
     * 获取WAN口静态IP
     * @return 字段值
     */
    public String getIp() {
        return mIp;
    }

    /**
     * 设置WAN口静态IP
     * @param ip 字段值
     */
    public void setIp(String ip) {
        // Addresses are kept as strings, and no format check is done on set. The same applies to
        // the other IP, mask and DNS setters.
        this.mIp = ip;
    }

    /**
     * 获取WAN口对端IP
     * @return 字段值
     */
    public String getPeerIp() {
        return mPeerIp;
    }

    /**
     * 设置WAN口对端IP
     * @param peerIp 字段值
     */
    public void setPeerIp(String peerIp) {
        this.mPeerIp = peerIp;
    }

    /**
     * 获取WAN口子网掩码
     * @return 子网掩码字段
     */
    public String getMask() {
        return mMask;
    }

    /**
     * 设置WAN口子网掩码
     * @param mask 子网掩码字段
     */
    public void setMask(String mask) {
        this.mMask = mask;
    }

    /**
     * 获取WAN口网关
     * @return 字段值
     */
    public String getGatewayIp() {
        return mGatewayIp;
    }

    /**
     * 设置WAN口网关
     * @param gatewayIp 字段值
     */
    public void setGatewayIp(String gatewayIp) {
        this.mGatewayIp = gatewayIp;
    }

    /**
     * 获取WAN口主DNS
     * @return 字段值
     */
    public String getMainDNS() {
        return mMainDNS;
    }

    /**
     * 设置WAN口主DNS
     * @param mainDNS 字段值
     */
    public void setMainDNS(String mainDNS) {
        this.mMainDNS = mainDNS;
    }

    /**
     * 获取WAN口备用DNS
     * @return 字段值
     */
    public String getSubDNS() {
        return mSubDNS;
    }

    /**
     * 设置WAN口备用DNS
     * @param subDNS 字段值
     */
    public void setSubDNS(String subDNS) {
        this.mSubDNS = subDNS;
    }

    /**
     * Shallow copy. The fields are one byte and immutable Strings, so the copy is independent.
     * ClibWanPhyItem.clone calls this from the same package.
     */
    @Override
    protected ClibWanConfigItem clone() throws CloneNotSupportedException {
        // 浅度复制
        return (ClibWanConfigItem) super.clone();
    }
}
