/*
 * Aggregates one access-service report: smartconfig statistics, DNS results, the access-state
 * snapshot and the per-device entries. getLaDom ties them together by taking the linked server IP
 * from the access state and finding its domain among the DNS entries. clone deep-copies every
 * nested object so the copy can be changed without touching the source.
 */
package com.galmevo.aprivate.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 接入服务子信息
 */
public class ClibAppAlsInfo implements Cloneable {
    public static final String UNKNOW_DO_NAME = "unknow";
    public ClibAlsSmartConfigInfo mSmartConfigInfo;
    public ClibAlsDnsItem[] mDnsItems;
    public ClibAlsLaInfo mLaInfo;
    public ClibAlsDevItem[] mDevItems;

    public static String[] memberSequence() {
        return new String[]{"mSmartConfigInfo", "mDnsItems", "mLaInfo", "mDevItems"};
    }

    /**
     * 获取smart config统计
     *
     * @return the smartConfigInfo
     */
    public ClibAlsSmartConfigInfo getSmartConfigInfo() {
        return mSmartConfigInfo;
    }

    /**
     * 获取dns解析
     *
     * @return the dnsItems
     */
    public ClibAlsDnsItem[] getDnsItems() {
        return mDnsItems;
    }

    /**
     * 获取连接状态信息
     *
     * @return the laInfo
     */
    public ClibAlsLaInfo getLaInfo() {
        return mLaInfo;
    }

    /** 获取服务器domain信息 */
    public String getLaDom() {
        // With no access-state info the result is "unknow" directly; otherwise the linked server
        // IP goes through getDomByIp.
        return mLaInfo != null ? getDomByIp(mLaInfo.getLinkServerIp()) : UNKNOW_DO_NAME;
    }

    /** 根据ip获取dns里对应的domain信息 */
    public String getDomByIp(int ip) {
        // Scans the DNS entries in order and returns the name of the first one listing the IP,
        // skipping entries with a null or empty list; with entries {a:[1,2]} and {b:[2]}, IP 2
        // gives "a", and IP 3 falls through to "unknow".
        if (SysUtils.Arrays.isEmpty(mDnsItems)) {
            return UNKNOW_DO_NAME;
        }
        for (ClibAlsDnsItem dns : mDnsItems) {
            int [] ips = dns.getIps();
            if (null == ips || ips.length <= 0) {
                continue;
            }
            for (int i : ips) {
                if (i == ip) {
                    return dns.getDoName();
                }
            }
        }

        return UNKNOW_DO_NAME;
    }

    /**
     * 获取设备上下文信息
     *
     * @return the devItems
     */
    public ClibAlsDevItem[] getDevItems() {
        return mDevItems;
    }

    /**
     * Each nested object is cloned only when non-null, and the arrays are copied and then filled
     * element by element; null elements in mDnsItems or mDevItems would throw
     * NullPointerException.
     */
    @Override
    public ClibAppAlsInfo clone() throws CloneNotSupportedException {
        ClibAppAlsInfo clone = (ClibAppAlsInfo) super.clone();
        clone.mSmartConfigInfo = null == mSmartConfigInfo ? null : mSmartConfigInfo.clone();
        clone.mLaInfo = null == mLaInfo ? null : mLaInfo.clone();
        if (null != mDnsItems) {
            clone.mDnsItems = mDnsItems.clone();
            for (int i = 0; i < mDnsItems.length; i++) {
                clone.mDnsItems[i] = mDnsItems[i].clone();
            }
        }
        if (null != mDevItems) {
            clone.mDevItems = mDevItems.clone();
            for (int i = 0; i < mDevItems.length; i++) {
                clone.mDevItems[i] = mDevItems[i].clone();
            }
        }
        return clone;
    }
}
