package com.galmevo.wuneng.data;

import com.galmevo.commonaircon.data.ClibCmacInfo;

/**
 * Info of the S8 plug (ext 0x20), which also measures room temperature and humidity, shows them
 * on its LCD and raises alarms outside set limits.
 */
public class WunengS8Info extends WunengInfo {
    /** 是否支持LCD显示设置 */
    public boolean mSupportShowLcd;
    /** LCD显示项遮罩: 电压、功率、湿度、温度各一位 */
    public byte mLcdShowMask;
    /** 是否支持告警阈值设置 */
    public boolean mSupportAlarmConfig;
    /** 告警阈值 */
    public ClibWunengAlarmLimit mAlarmLimit;
    /** 当前功率(mW) */
    public int mCurrentMilPower;
    /** 室温整数部分 */
    public byte mRoomTemp;
    /** 室温小数部分(0.1度) */
    public byte mRoomTempDot;
    /** 湿度 */
    public float mHumidity;
    /** 温湿度曲线等空调公共数据 */
    public ClibCmacInfo mCmacInfo;

    /**
     * The WunengInfo sequence first, then this class's fields.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest", "mCommonInfo", "mEplug", "mTimerInfo",
                "mElecricInfo", "mIsSupportHisRecd", "mErrInfo",
                "mSupportShowLcd", "mLcdShowMask", "mSupportAlarmConfig", "mAlarmLimit",
                "mCurrentMilPower", "mRoomTemp", "mRoomTempDot", "mHumidity", "mCmacInfo"
        };
    }

    @Override
    public WunengS8Info clone() {
        WunengS8Info info = (WunengS8Info) super.clone();
        if (info != null) {
            try {
                info.mAlarmLimit = mAlarmLimit == null ? null : mAlarmLimit.clone();
                info.mCmacInfo = mCmacInfo == null ? null : mCmacInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
