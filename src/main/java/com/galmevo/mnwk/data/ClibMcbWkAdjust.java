/*
 * Holds the device's calibration and control settings as public fields, along with constants for
 * value ranges, modes and flags. memberSequence names the fields in order, and the accessors and a
 * shallow clone round out the class.
 */
package com.galmevo.mnwk.data;

/**
 * 微空气校准
 */
public class ClibMcbWkAdjust implements Cloneable {
    // 温度调整最大值
    public static final int SF_TEMP_ADJUST_MAX = 5;
    // 温度调整最小植
    public static final int SF_TMP_ADJUST_MIN  = -5;

    /**
     * This is one of the two adjust-mode flags. Its value 0x01 and SF_ALL_AUTO_ADJUST's 0x02 are
     * separate single bits.
     */
    public static final byte SF_ONLY_VIBERA_ADJUST    = 0x01;
    // 全自动校准
    public static final byte SF_ALL_AUTO_ADJUST       = 0x02;

    /**
     * This constant is an int rather than a byte because 0xFF is 255, and a Java byte would hold
     * it as -1.
     */
    public static final int SF_ADJUSTING_QUERY        = 0xFF;
    /**
     * The address range runs from 0x01 to 0x10, that is 1 to 16. setAddr stores any byte as given
     * and does not check this range.
     */
    public static final byte SF_ADDR_MIN              = 0x01;
    public static final byte SF_ADDR_MAX              = 0x10;

    /**
     * These are the three LED mode values 1, 2 and 3 that mLedMode can take. setLedMode does not
     * check them.
     */
    public static final byte SF_RFWUKONG_LED_SMART    = 0x01;
    public static final byte SF_RFWUKONG_LED_CLOSE    = 0x02;
    public static final byte SF_RFWUKONG_LED_OPEN     = 0x03;

    // 单次发送间隔
    public static final byte SF_DIRECTION_SEND_SPACE  = 0x02;
    // 发送次数
    public static final byte SF_DIRECTION_SEND_NUM    = 0x04;
    // 收包超时时间
    public static final byte SF_DIRECTION_SEND_OUTTIME= 0x08;

    // 第一步检测自检状态
    public static final int SF_CHECK_STEP_FIRST       = 0;
    // 后续步骤均使用下列标识
    public static final int SF_CHECK_STEP_NEXT        = 1;

    // 温度校准
    public byte mTempAdjust;
    // 亮灭模式设置
    public byte mLedMode;
    // 通讯地址
    public byte mAddr;
    // 单向不应答 false为应答，true为不应答
    public boolean mIrOneWay;
    // 红外数据同步控制，false-未启动 true-启动
    public boolean mIrSyncCtrl;
    // 是否支持红外数据同步控制
    public boolean mSupportIrSyncCtrl;
    // 是否支持震动控制
    public boolean mSupportShockCtrl;
    // 震动控制
    public boolean mShockCtrl;
    // 是否支持自动校准
    public boolean mIsSupportAutoCheck;
    // 自动校准状态
    public byte mAutoCheckStatus;
    // 是否为新功能版本
    public boolean mNewFunctionVer;
    // 红外重试次数
    public byte mIrRetryCount;
    // 红外发送间隔
    public short mIrAdjustDelay;

    /**
     * The array lists all thirteen instance fields in their declaration order. If a field is
     * renamed, added or reordered without the same change here, the two fall out of step.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mTempAdjust",
                "mLedMode",
                "mAddr",
                "mIrOneWay",
                "mIrSyncCtrl",
                "mSupportIrSyncCtrl",
                "mSupportShockCtrl",
                "mShockCtrl",
                "mIsSupportAutoCheck",
                "mAutoCheckStatus",
                "mNewFunctionVer",
                "mIrRetryCount",
                "mIrAdjustDelay",
        };
    }


    public byte getTempAdjust() {
        return mTempAdjust;
    }

    /**
     * Nothing here clamps the value to SF_TMP_ADJUST_MIN through SF_TEMP_ADJUST_MAX, so the byte
     * is stored unchanged.
     */
    public void setTempAdjust(byte tempAdjust) {
        mTempAdjust = tempAdjust;
    }

    public byte getLedMode() {
        return mLedMode;
    }

    public void setLedMode(byte mLedMode) {
        this.mLedMode = mLedMode;
    }

    public byte getAddr() {
        return mAddr;
    }

    public void setAddr(byte addr) {
        mAddr = addr;
    }

    public boolean isIrOneWay() {
        return mIrOneWay;
    }

    public void setIrOneWay(boolean irOneWay) {
        mIrOneWay = irOneWay;
    }
    public boolean isIrSyncCtrl() {
        return mIrSyncCtrl;
    }

    public void setIrSyncCtrl(boolean irSyncCtrl) {
        mIrSyncCtrl = irSyncCtrl;
    }

    public boolean isSupportIrSyncCtrl() {
        return mSupportIrSyncCtrl;
    }

    public void setSupportIrSyncCtrl(boolean supportIrSyncCtrl) {
        mSupportIrSyncCtrl = supportIrSyncCtrl;
    }

    /**
     * mSupportShockCtrl, mIsSupportAutoCheck, mNewFunctionVer, mIrRetryCount and mIrAdjustDelay
     * have no setters in this class. They change only through direct writes to the fields.
     */
    public boolean isSupportShockCtrl() {
        return mSupportShockCtrl;
    }

    public boolean isShockCtrl() {
        return mShockCtrl;
    }

    public void setShockCtrl(boolean shockCtrl) {
        mShockCtrl = shockCtrl;
    }

    public boolean isSupportAutoCheck() {
        return mIsSupportAutoCheck;
    }

    public byte getAutoCheckStatus() {
        return mAutoCheckStatus;
    }

    public void setAutoCheckStatus(byte autoCheckStatus) {
        mAutoCheckStatus = autoCheckStatus;
    }


    /*========================= 复制函数 =========================*/
    @Override
    protected ClibMcbWkAdjust clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here, because every instance field is a primitive.
        return (ClibMcbWkAdjust) super.clone();
    }

}
