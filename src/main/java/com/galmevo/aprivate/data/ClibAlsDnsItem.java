/*
 * Holds one domain name and the integer IPs it resolved to; getIpCnt reports 0 when mIps is null,
 * so a list {a, b} gives 2.
 */
package com.galmevo.aprivate.data;

/**
 * web域名解析信息
 */
public class ClibAlsDnsItem implements Cloneable {
    public String mDoName;
    public int[] mIps;

    public static String[] memberSequence() {
        return new String[]{"mDoName", "mIps"};
    }

    public String getDoName() {
        return mDoName;
    }

    public int[] getIps() {
        return mIps;
    }

    public int getIpCnt() {
        return null == mIps ? 0 : mIps.length;
    }

    /**
     * The shallow clone shares the mIps array with the original.
     */
    @Override
    protected ClibAlsDnsItem clone() throws CloneNotSupportedException {
        return (ClibAlsDnsItem) super.clone();
    }
}
