/*
 * Holds one temperature control task: support and cache-validity flags, an enable flag, an hour
 * window, a week value, a cooling or heating mode and upper and lower temperature bounds. All
 * fields are primitives, so the field-by-field copy from clone is already independent of the
 * original. The setters store values as given, with no range checks.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacSCT implements Cloneable {
    /** 制冷模式 */
    public static final byte MODE_TEMP_COOL = 0;
    /** 制热模式 */
    public static final byte MODE_TEMP_HEAT = 1;

    // 是否支持 空调温控
    public boolean mIsSupport;
    // 缓存数据是否有效
    public boolean mIsDataValid;
    public boolean mEnable;
    public byte mBeginHour;
    public byte mEndHour;
    public byte mWeek;
    /**
     * Meant to hold MODE_TEMP_COOL (0) or MODE_TEMP_HEAT (1), though setMode accepts any byte.
     */
    public byte mMode;
    /**
     * No check keeps mMax at or above mMin, because setMax and setMin each store their value
     * independently.
     */
    public byte mMax;
    public byte mMin;


    public static String[] memberSequence() {
        return new String[]{
                "mIsSupport", "mIsDataValid", "mEnable", "mBeginHour",
                "mEndHour", "mWeek", "mMode", "mMax", "mMin"
        };
    }

    /** 获取是否支持 */
    public boolean isSupport() {
        return mIsSupport;
    }
    /** 设置是否支持 */
    public void setSupport(boolean support) {
        mIsSupport = support;
    }
    /** 获取缓存数据是否有效 */
    public boolean isDataValid() {
        // There is no matching setter, so mIsDataValid changes only through direct writes to the
        // public field.
        return mIsDataValid;
    }
    /** 获取是否开启 */
    public boolean isEnable() {
        return mEnable;
    }
    /** 设置是否开启 */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }
    /** 获取开始时间 */
    public byte getBeginHour() {
        return mBeginHour;
    }
    /** 设置开始时间 */
    public void setBeginHour(byte beginHour) {
        mBeginHour = beginHour;
    }
    /** 获取结束时间 */
    public byte getEndHour() {
        return mEndHour;
    }
    /** 设置结束时间 */
    public void setEndHour(byte endHour) {
        mEndHour = endHour;
    }
    /** 获取启用的时间周 */
    public byte getWeek() {
        return mWeek;
    }
    /** 设置启用的时间周 */
    public void setWeek(byte week) {
        mWeek = week;
    }
    /** 获取模式 */
    public byte getMode() {
        return mMode;
    }
    /** 设置模式 */
    public void setMode(byte mode) {
        mMode = mode;
    }
    /** 获取温度最高值 */
    public byte getMax() {
        return mMax;
    }
    /** 设置温度最高值 */
    public void setMax(byte max) {
        mMax = max;
    }
    /** 获取温度最低值 */
    public byte getMin() {
        return mMin;
    }
    /** 设置温度最低值 */
    public void setMin(byte min) {
        mMin = min;
    }

    @Override
    public ClibCmacSCT clone() throws CloneNotSupportedException {
        return (ClibCmacSCT) super.clone();
    }
}
