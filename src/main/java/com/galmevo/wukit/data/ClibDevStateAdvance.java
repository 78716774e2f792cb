/*
 * Debug readings copied across the jni layer in memberSequence order. All fields are primitives,
 * so clone gives a fully separate copy.
 */
package com.galmevo.wukit.data;

/**
 * 设备高级信息(调试信息)
 */
public class ClibDevStateAdvance implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Each entry must match a field name exactly, including myCurStandbyAvg as it is spelled,
        // and must keep the native order.
        return new String[] {"mDevSvn", "mDevToServerStat", "mCur", "mVol", "mPowerFactorValid",
                "mPowerFactor", "mCurAd", "mCurK", "mCurB", "mVolAd", "mVolK", "mVolB",
                "myCurStandbyAvg", "mCurStandbyMax", "mCurIdleAd", "mIrId", "mPhotosensitiveAd",
                "mPhotosensitiveToday", "mPhotosensitiveYesterday", "mCurPowerOnCoolDelay",
                "mCurPowerOffCoolDelay", "mCurPowerOnHeatDelay", "mCurPowerOffHeatDelay"};
    }

    /** 设备svn号 */
    public int mDevSvn;
    /** 设备与服务器的连接状态 */
    public int mDevToServerStat;
    /** 电流(mA) */
    public int mCur;
    /** 电压(mV) */
    public int mVol;
    /** 功率因数是否有效 */
    public boolean mPowerFactorValid;
    /** 功率因数(%) */
    public int mPowerFactor;
    /** 电流ad值及校准系数 */
    public int mCurAd;
    /**
     * Calibration coefficient for mCurAd, paired with mCurB.
     */
    public int mCurK;
    public int mCurB;
    /** 电压ad值及校准系数 */
    public int mVolAd;
    /**
     * Calibration coefficient for mVolAd, paired with mVolB.
     */
    public int mVolK;
    public int mVolB;
    /** 待机电流平均ad */
    public int myCurStandbyAvg;
    /** 待机电流最大ad */
    public int mCurStandbyMax;
    /** 空载电流ad */
    public int mCurIdleAd;
    /** 红外编码库id */
    public int mIrId;
    /** 光敏ad值 */
    public int mPhotosensitiveAd;
    /** 今天/昨天光敏值 */
    public int mPhotosensitiveToday;
    public int mPhotosensitiveYesterday;
    /** 制冷开/关机延时(秒) */
    public int mCurPowerOnCoolDelay;
    public int mCurPowerOffCoolDelay;
    /** 制热开/关机延时(秒) */
    public int mCurPowerOnHeatDelay;
    /**
     * Last in memberSequence, matching its place in the native encoding.
     */
    public int mCurPowerOffHeatDelay;

    @Override
    public ClibDevStateAdvance clone() throws CloneNotSupportedException {
        return (ClibDevStateAdvance) super.clone();
    }
}
