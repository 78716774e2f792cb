/*
 * Holds one access-state snapshot: a numeric status drawn from the UCLAS constants 0 to 9, online
 * time, probe domain and IP, linked server IP, a packet flag and a per-status time array. Callers
 * read it through plain getters, and isErrorStat groups the two failure states.
 */
package com.galmevo.aprivate.data;

/**
 * 接入状态信息
 */
public class ClibAlsLaInfo implements Cloneable {

    public static final int UCLAS_IDLE = 0x00;
    public static final int UCLAS_DIS_PROBE = 0x01;
    public static final int UCLAS_DISPATCH = 0x02;
    public static final int UCLAS_SERVER_AUTH = 0x03;
    public static final int UCLAS_USER_REGISTER = 0x04;
    public static final int UCLAS_AUTH_REQ = 0x05;
    // 用户注册到服务器上了
    public static final int UCLAS_AUTH_ANSWER = 0x06;
    public static final int UCLAS_ESTABLISH = 0x07;
    
    public static final int UCLAS_ERROR = 0x08; /* 错误 */
    public static final int UCLAS_SLEEP = 0x09; // 服务返回错误，一段时间内不再发送

    public int mCurrentStatus;
    public int mOnlineTime;
    public String mProbeDoName;
    public int mProbeIp;
    public int mLinkServerIp;
    public int mPktFlag;
    public int[] mStatusTimes;

    public static String[] memberSequence() {
        return new String[]{"mCurrentStatus", "mOnlineTime", "mProbeDoName", "mProbeIp", "mLinkServerIp", "mPktFlag", "mStatusTimes"};
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    public int getOnlineTime() {
        return mOnlineTime;
    }

    public String getProbeDoName() {
        return mProbeDoName;
    }

    public int getProbeIp() {
        return mProbeIp;
    }

    public int getLinkServerIp() {
        return mLinkServerIp;
    }

    public int getPktFlag() {
        return mPktFlag;
    }

    public int[] getStatusTimes() {
        return mStatusTimes;
    }

    /**
     * Returns true only for UCLAS_ERROR (8) or UCLAS_SLEEP (9); every other value, including ones
     * outside the constants, counts as non-error.
     */
    public boolean isErrorStat() {
        //异常+睡眠
        return mCurrentStatus == ClibAlsLaInfo.UCLAS_ERROR
                || mCurrentStatus == ClibAlsLaInfo.UCLAS_SLEEP;
    }

    /**
     * The shallow copy shares the mStatusTimes array with the original, so changing its elements
     * shows in both.
     */
    @Override
    protected ClibAlsLaInfo clone() throws CloneNotSupportedException {
        return (ClibAlsLaInfo) super.clone();
    }
}
