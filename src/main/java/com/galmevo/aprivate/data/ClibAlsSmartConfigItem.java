/*
 * Holds the per-IP smartconfig counters, kept separately for broadcast and multicast: successful
 * sends, failed sends and access counts. Each getter returns its int field unchanged, with no
 * derived values.
 */
package com.galmevo.aprivate.data;

/**
 * smartconfig的单个ip访问统计
 */
public class ClibAlsSmartConfigItem implements Cloneable {
    public int mIp;
    public int mBrSendOkTimes;
    public int mBrSendFailTimes;
    public int mBrAccess;
    public int mMulSendOkTimes;
    public int mMulSendFailTimes;
    public int mMulAccess;

    /**
     * Returns a new array of the seven public field names in declaration order, rebuilt on every
     * call.
     */
    public static String[] memberSequence() {
        return new String[]{"mIp", "mBrSendOkTimes", "mBrSendFailTimes", "mBrAccess", "mMulSendOkTimes", "mMulSendFailTimes", "mMulAccess"};
    }

    /**
     * 获取ip
     *
     * @return the ip
     */
    public int getIp() {
        return mIp;
    }

    /**
     * 获取广播发送成功次数
     *
     * @return the brSendOkTimes
     */
    public int getBrSendOkTimes() {
        return mBrSendOkTimes;
    }

    /**
     * 获取广播发送失败次数
     *
     * @return the brSendFailTimes
     */
    public int getBrSendFailTimes() {
        return mBrSendFailTimes;
    }

    /**
     * 获取广播接入
     *
     * @return the brAccess
     */
    public int getBrAccess() {
        return mBrAccess;
    }

    /**
     * 获取组播成功次数
     *
     * @return the mulSendOkTimes
     */
    public int getMulSendOkTimes() {
        return mMulSendOkTimes;
    }

    /**
     * 获取组播失败次数
     *
     * @return the mulSendFailTimes
     */
    public int getMulSendFailTimes() {
        return mMulSendFailTimes;
    }

    /**
     * 获取组播接入
     *
     * @return the mulAccess
     */
    public int getMulAccess() {
        return mMulAccess;
    }

    /**
     * All fields are primitive ints, so the shallow copy from super.clone is already fully
     * independent of the original.
     */
    @Override
    protected ClibAlsSmartConfigItem clone() throws CloneNotSupportedException {
        return (ClibAlsSmartConfigItem) super.clone();
    }
}
