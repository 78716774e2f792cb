/*
 * Holds the raw sensor readings, alarm and switch flags, thresholds and hardware bytes that native
 * code fills in memberSequence() order. It also defines code constants and getters that scale the
 * raw values for display. Temperature and humidity are stored in tenths and rounded to whole
 * units, and formaldehyde and TVOC values are stored in thousandths and returned as floats.
 * getLightLevel and getWeatherLevel sort raw readings into levels. isAlarm combines the alarm
 * flags with the bits of mSupportFlag that isTypeSupport tests. clone() is a field-by-field copy,
 * which is enough because every field is primitive.
 */
package com.galmevo.multisensor6.data;

public class McbMul6Stat implements Cloneable {
    /**
     * McbMul6Info passes this value to the low-power alarm check.
     */
    public byte  mBattery;
    public int   mBodyDetectorNum;
    public int   mBodyReportFreq;
    public boolean mBodyDefence;
    /**
     * Raw value in tenths of a degree; read it through getTemp(), and mOutTemp through
     * getOutTemp(), for whole degrees.
     */
    public short mTemp;
    public short mOutTemp;
    /**
     * Raw value in tenths; getHumi() rounds it and turns zero or negative values into 0.
     */
    public short mHumi;
    /**
     * Raw light reading that getLightLevel() sorts into levels; as a short it cannot exceed 32767,
     * so level 10 (above 30000) can be reached.
     */
    public short mLightDetector;
    public byte  mLightLedMode;
    /**
     * getWeatherLevel() switches only on mWeatherB; mWeatherA is stored but not read in this
     * class.
     */
    public byte mWeatherA;
    public byte mWeatherB;
    public byte mDressAdvice;
    public byte mWindLevel;
    public short mAQI;
    
    
    /**
     * Each sensor has an IsAlarm flag and an AlarmOnOff flag; isAlarm() reads only the IsAlarm
     * flags.
     */
    public boolean mWaterIsAlarm;
    public boolean mWaterAlarmOnOff;
    public boolean mSmokeIsAlarm;
    public boolean mSmokeAlarmOnOff;
    public boolean mGasIsAlarm;
    public boolean mGasAlarmOnOff;
    public boolean mCoIsAlarm;
    public boolean mCoAlarmOnOff;
    public boolean mShockIsAlarm;
    public boolean mShockAlarmOnOff;
    public boolean mNoiseIsAlarm;
    public boolean mNoiseAlarmOnOff;
    public int mNoiseValue;
    public int mNoiseThreshold;
    public boolean mCh2oIsAlarm;
    public boolean mCh2oAlarmOnOff;
    /**
     * Formaldehyde value and threshold are stored in thousandths and divided by 1000 in their
     * getters; the TVOC pair below works the same way.
     */
    public int mCh2oValue;
    public int mCh2oThreshold;
    public boolean mCo2IsAlarm;
    public boolean mCo2AlarmOnOff;
    public int mCo2Value;
    public int mCo2Threshold;
    public boolean mTvocIsAlarm;
    public boolean mTvocAlarmOnOff;
    public int mTvocValue;
    public int mTvocThreshold;
    public boolean mPm25IsAlarm;
    public boolean mPm25AlarmOnOff;
    public int mPm25Value;
    public int mPm25Threshold;
    public boolean mAlarmPause;
    public int		mAlarmStartTime;
    
    /** 传感器支持标志 */
    public byte		mSupportFlag;
    /** 硬件信息是否有效, 已无效 */
    @Deprecated
    public boolean 	mHwInfoValid;
    /** 硬件产品类型 */
    public byte 	mHwType;
    /** 硬件版本号 */
    public byte 	mHwVer;
    
    /**
     * Codes matched against mWeatherB in getWeatherLevel(): 0 to 31 plus 53; any other code falls
     * to level 0.
     */
    public static final byte WEATHER_QING = 0;
    public static final byte WEATHER_DUO_YUN = 1;
    public static final byte WEATHER_YUN = 2;
    public static final byte WEATHER_ZHEN_YU = 3;
    public static final byte WEATHER_LEI_ZHEN_YU = 4;
    public static final byte WEATHER_LEI_ZHEN_YU_BAN_YOU_BIN_GBAO = 5;
    public static final byte WEATHER_YU_JIAX_UE = 6;
    public static final byte WEATHER_XIAO_YU = 7;
    public static final byte WEATHER_ZHONG_YU = 8;
    public static final byte WEATHER_DA_YU = 9;
    public static final byte WEATHER_BAO_YU = 10;
    public static final byte WEATHER_DA_BAO_YU = 11;
    public static final byte WEATHER_TE_DA_BAO_YU = 12;
    public static final byte WEATHER_ZHEN_XUE = 13;
    public static final byte WEATHER_XIAO_XUE = 14;
    public static final byte WEATHER_ZHONG_XUE = 15;
    public static final byte WEATHER_DA_XUE = 16;
    public static final byte WEATHER_BAO_XUE = 17;
    public static final byte WEATHER_WU = 18;
    public static final byte WEATHER_DONG_YU = 19;
    public static final byte WEATHER_SHA_CHEN_BAO = 20;
    public static final byte WEATHER_XIAO_YU_ZHONG_YU = 21;
    public static final byte WEATHER_ZHONG_YU_DA_YU = 22;
    public static final byte WEATHER_DA_YU_BAO_YU = 23;
    public static final byte WEATHER_BAO_YU_DA_BAO_YU = 24;
    public static final byte WEATHER_DA_BAO_YU_TE_DA_BAO_YU = 25;
    public static final byte WEATHER_XIAO_XUE_ZHONG_XUE = 26;
    public static final byte WEATHER_ZHONG_XUE_DA_YU = 27;
    public static final byte WEATHER_DA_XUE_BAO_XUE = 28;
    public static final byte WEATHER_FU_CHENG = 29;
    public static final byte WEATHER_YANG_SHA = 30;
    public static final byte WEATHER_QIANG_SHA_CHEN_BAO = 31;
    public static final byte WEATHER_MAI = 53;
    public static final byte CLOTH_LEVEL_LONG_SLEEVE = 0;
    public static final byte CLOTH_LEVEL_SHORT_SLEEVE = 1;
    public static final byte CLOTH_LEVEL_COAT = 2;
    public static final byte WET_LEVEL_DRY = 30;
    public static final byte WET_LEVEL_GOOD = 80;
    public static final byte WET_LEVEL_WET = 100;
    /**
     * The four results getWeatherLevel() can return.
     */
    public static final byte WEATHER_LEVEL_SUNNY = 0;
    public static final byte WEATHER_LEVEL_CLOUDY = 1;
    public static final byte WEATHER_LEVEL_OVERCAST = 2;
    public static final byte WEATHER_LEVEL_RAIN = 3;
    public static final byte TEMP_LEVEL_COLD = 18;
    public static final byte TEMP_LEVEL_GOOD = 26;
    public static final byte TEMP_LEVEL_HOT = 60;
    public static final byte WIND_LEVEL_BREEZE = 0;
    public static final byte WIND_LEVEL_BIG = 1;
    public static final byte WIND_LEVEL_FIERCE = 2;
    public static final int AIR_LEVEL_GOOD = 100;
    public static final int AIR_LEVEL_NICE = 50;
    public static final int AIR_LEVEL_BAD = 150;
    public static final int AIR_LEVEL_BAD_MORE = 200;
    public static final int AIR_LEVEL_BAD_MOST = -1;
    public static final byte LIGHT_LEVEL_BRIGHT = 10;
    public static final byte LIGHT_LEVEL_GOOD = 7;
    public static final byte LIGHT_LEVEL_DARK = 4;
    /**
     * getLightLevel() repeats these boundaries as literals, so a change to one of these constants
     * does not change the levels it returns.
     */
    public static final int   LIGHT_LEVEL_1 = 0;
    public static final int   LIGHT_LEVEL_2 = 30;
    public static final int   LIGHT_LEVEL_3 = 60;
    public static final int   LIGHT_LEVEL_4 = 100;
    public static final int   LIGHT_LEVEL_5 = 300;
    public static final int   LIGHT_LEVEL_6 = 500;
    public static final int   LIGHT_LEVEL_7 = 1000;
    public static final int   LIGHT_LEVEL_8 = 3000;
    public static final int   LIGHT_LEVEL_9 = 6000;
    public static final int   LIGHT_LEVEL_10 = 30000;
    public static final byte LED_VALUE_SMART = 0;
    public static final byte LED_VALUE_ON = 1;
    public static final byte LED_VALUE_OFF = 2;

    /**
     * The float defaults are on the scale of getCh2oThr() and getTvocThr(): a raw 60 gives 60 /
     * 1000f = 0.06.
     */
    public static final int   DF_NOISE_THR = 50;
    public static final int   DF_CO2_THR = 350;
    public static final float DF_CH2O_THR = 0.06f;
    public static final float DF_TVOC_THR = 0.60f;
    public static final int DF_PM25_THR = 35;
    
    /**
     * These are bit positions in mSupportFlag, not masks: a flag of 0x21 sets bits 0 and 5, so
     * PM2.5 and danger gas read as supported.
     */
    public static final byte SUPPORT_FLAG_PM25 = 0;
    public static final byte SUPPORT_FLAG_TVOC = 1;
    public static final byte SUPPORT_FLAG_CH2O = 2;
    public static final byte SUPPORT_FLAG_CO2 = 3;
    public static final byte SUPPORT_FLAG_NOISE = 4;
    public static final byte SUPPORT_FLAG_DANGER_GAS = 5;
    
    /**
     * Math.round rounds half up: raw 235 gives 23.5 and returns 24, while raw -235 gives -23.5 and
     * returns -23.
     */
    public int getTemp() {
        return Math.round(this.mTemp / 10.0f);
    }

    public int getOutTemp() {
        return Math.round(this.mOutTemp / 10.0f);
    }
    
    public int getHumi() {
        // Zero and negative readings both return 0; raw 455 gives 45.5 and returns 46.
        if (mHumi > 0) {
            return Math.round(this.mHumi / 10.0f);
        } else {
            return 0;
        }
    }

    public byte getBattery() {
        return mBattery;
    }

    public int getAlarmStartTime() {
        return mAlarmStartTime;
    }
    
    public float getCh2oThr() {
        // Raw 60 returns 0.06; getCh2oValue, getTvocThr and getTvocValue use the same scale.
        return this.mCh2oThreshold / 1000f;
    }
    
    public float getCh2oValue() {
        return this.mCh2oValue / 1000f;
    }

    public int getCo2Thr() {
        return this.mCo2Threshold;
    }
    
    public int getCo2Value() {
        return this.mCo2Value;
    }

    
    public float getTvocThr() {
        return this.mTvocThreshold / 1000f;
    }
    
    public float getTvocValue() {
        return this.mTvocValue / 1000f;
    }

    
    public int getPm25Thr() {
        return this.mPm25Threshold;
    }
    
    public int getPm25Value() {
        return this.mPm25Value;
    }
    
    public int getNoiseThr() {
        return this.mNoiseThreshold;
    }
    
    public int getNoiseValue() {
        return this.mNoiseValue;
    }
    
    /**
     * the properties sequence that change from c
     */
    public static String[] memberSequence() {
        // The order is the order native code writes the fields and must not be changed on its own;
        // each string must match a field name, including the deprecated mHwInfoValid.
        return new String[] { "mWeatherA", "mWeatherB" , "mOutTemp", "mDressAdvice",
                "mWindLevel", "mAQI", 
                "mBattery", "mTemp", "mHumi", 
                "mBodyDetectorNum", "mBodyReportFreq", "mBodyDefence", "mLightDetector", "mLightLedMode",
                "mGasAlarmOnOff", "mGasIsAlarm","mCoAlarmOnOff", "mCoIsAlarm", "mSmokeAlarmOnOff", "mSmokeIsAlarm",
                "mWaterAlarmOnOff", "mWaterIsAlarm", "mShockAlarmOnOff", "mShockIsAlarm",
                "mNoiseAlarmOnOff", "mNoiseIsAlarm", "mNoiseValue", "mNoiseThreshold",
                "mCh2oAlarmOnOff","mCh2oIsAlarm", "mCh2oValue","mCh2oThreshold",
                "mCo2AlarmOnOff","mCo2IsAlarm", "mCo2Value","mCo2Threshold",
                "mTvocAlarmOnOff","mTvocIsAlarm", "mTvocValue","mTvocThreshold",
                "mPm25AlarmOnOff","mPm25IsAlarm", "mPm25Value","mPm25Threshold",
                "mAlarmPause", "mAlarmStartTime", 
                "mSupportFlag", "mHwInfoValid", "mHwType", "mHwVer" };
    }

    
    public int getLightValue() {
        return this.mLightDetector;
    }
    
    public int getLightLevel() {
        // The tests use strict greater-than from the top down, so a boundary value falls to the
        // lower level: 300 gives 4, 301 gives 5, 450 gives 5, and 0 or negative gives 0.
        if(mLightDetector > 30000) {
            return 10;
        }else if(mLightDetector > 6000) {
            return 9;
        }else if(mLightDetector > 3000) {
            return 8;
        }else if(mLightDetector > 1000) {
            return 7;
        }else if(mLightDetector > 500) {
            return 6;
        }else if(mLightDetector > 300) {
            return 5;
        }else if(mLightDetector > 100) {
            return 4;
        }else if(mLightDetector > 60) {
            return 3;
        }else if(mLightDetector > 30) {
            return 2;
        }else if(mLightDetector > 0) {
            return 1;
        }else {
            return 0;
        }
    }
    /**
     * 获取天气等级
     */
    public int getWeatherLevel() {
        // Starts at 0, so a code not listed in the switch returns the same value as
        // WEATHER_LEVEL_SUNNY.
        int level = 0;
        // Each listed code maps to one of the four WEATHER_LEVEL_* values; for example, code 7
        // returns 3 and code 18 returns 2.
        switch (mWeatherB) {
            case WEATHER_QING:
                level = WEATHER_LEVEL_SUNNY;
                break;
            case WEATHER_DUO_YUN:
                level = WEATHER_LEVEL_CLOUDY;
                break;
            case WEATHER_YUN:
                level = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_ZHEN_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_LEI_ZHEN_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_LEI_ZHEN_YU_BAN_YOU_BIN_GBAO:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_YU_JIAX_UE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_XIAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_ZHONG_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_DA_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_BAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_DA_BAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_TE_DA_BAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_ZHEN_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_XIAO_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_ZHONG_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_DA_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_BAO_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_WU:
                level = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_DONG_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_SHA_CHEN_BAO:
                level = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_XIAO_YU_ZHONG_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_ZHONG_YU_DA_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_DA_YU_BAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_BAO_YU_DA_BAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_DA_BAO_YU_TE_DA_BAO_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_XIAO_XUE_ZHONG_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_ZHONG_XUE_DA_YU:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_DA_XUE_BAO_XUE:
                level = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_FU_CHENG:
                level = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_YANG_SHA:
                level = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_QIANG_SHA_CHEN_BAO:
                level = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_MAI:
                level = WEATHER_LEVEL_OVERCAST;
                break;
        }
        return level;
    }

    public boolean isTypeSupport(int type) {
        // The byte is widened with its sign to an int and shifted right by type; with a flag of
        // 0x05, type 2 gives (5 >> 2) & 1 = 1 (true) and type 1 gives 0 (false).
        return 1 == ((mSupportFlag >> type) & 0x01);
    }
    /** 判断是否有报警 */
    public boolean isAlarm() {
        // Water and shock alarms always count. Smoke, gas and CO count only when the danger-gas
        // bit is set, and each other sensor counts only when its own support bit is set. Neither
        // the AlarmOnOff flags nor mAlarmPause are checked here.
        return mWaterIsAlarm || mShockIsAlarm || 
                (mSmokeIsAlarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS))|| 
                (mGasIsAlarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS))|| 
                (mCoIsAlarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS)) || 
                (mCh2oIsAlarm && isTypeSupport(SUPPORT_FLAG_CH2O)) ||
                (mCo2IsAlarm && isTypeSupport(SUPPORT_FLAG_CO2)) ||
                (mTvocIsAlarm && isTypeSupport(SUPPORT_FLAG_TVOC)) ||
                (mPm25IsAlarm && isTypeSupport(SUPPORT_FLAG_PM25)) ||
                (mNoiseIsAlarm && isTypeSupport(SUPPORT_FLAG_NOISE));
    }

    @Override
    protected McbMul6Stat clone() throws CloneNotSupportedException {
        // Object.clone copies every primitive field, so this copy is complete. McbMul6Info, in the
        // same package, reaches this protected method.
        return (McbMul6Stat) super.clone();
    }

}
