/*
 * Alarm configuration for one sensor: an alarm period, an enable flag for temperature and one for
 * humidity, and byte max and min thresholds for each. memberSequence fixes the order of the seven
 * fields shared with native code, and TempHumiSlave passes instances of this class to its native
 * alarm-range call. mUiTempMax and mUiTempMin are left out of that sequence, so they appear only
 * in toString and in Java code. A threshold byte equal to THRESHOLD_NOT_SET (-128) means no limit
 * is set, which is what the hasSet methods test.
 */
package com.galmevo.temphumisensor.data;

public class ClibAlarmRange implements Cloneable{

    /**
     * Accepted range is 1 to 65535, per isAlarmPeriodValid; the default of 0 falls outside it.
     */
    public int mAlarmPeriod;
    public boolean mAlarmTempEnable;
    /**
     * A byte holds -128..127, and -128 is reserved as the not-set marker, so real thresholds lie
     * in -127..127; the same rule applies to the other three threshold bytes.
     */
    public byte mAlarmTempMax;
    public byte mAlarmTempMin;
    public boolean mAlarmHumiEnable;
    public byte mAlarmHumiMax;
    public byte mAlarmHumiMin;
    // ui上温度配置的最大值
    public int mUiTempMax;
    // ui上温度配置的最小值
    public int mUiTempMin;

    public static final int ALARM_PERIOD_MIN = 1;
    public static final int ALARM_PERIOD_MAX = 0xFFFF;
    public static final int TEMP_CENT_MIN = 0;
    public static final int TEMP_CENT_MAX = 100;
    /** 阈值未设置 */
    public static final byte THRESHOLD_NOT_SET = (byte) -128;

    /**
     * Field names must match the declared fields exactly and stay in this order; renaming or
     * reordering a field without updating this list breaks the match with native code.
     */
    public static String[] memberSequence() {

        return new String[]{ "mAlarmPeriod", "mAlarmTempEnable", "mAlarmTempMax",
                "mAlarmTempMin" ,"mAlarmHumiEnable", "mAlarmHumiMax", "mAlarmHumiMin",};
    }

    public boolean isAlarmPeriodValid() {
        // Example: 0 gives false, 1 and 65535 give true, and 65536 gives false.
        return mAlarmPeriod >= ALARM_PERIOD_MIN && mAlarmPeriod <= ALARM_PERIOD_MAX;
    }

    public int getAlarmPeriod() {
        return mAlarmPeriod;
    }

    public void setAlarmPeriod(int alarmPeriod) {
        this.mAlarmPeriod = alarmPeriod;
    }

    public boolean isAlarmTempEnable() {
        return mAlarmTempEnable;
    }

    public void setAlarmTempEnable(boolean alarmTempEnable) {
        this.mAlarmTempEnable = alarmTempEnable;
    }

    public byte getAlarmTempMax() {
        return mAlarmTempMax;
    }

    public void setAlarmTempMax(byte alarmTempMax) {
        this.mAlarmTempMax = alarmTempMax;
    }

    public byte getAlarmTempMin() {
        return mAlarmTempMin;
    }

    public void setAlarmTempMin(byte alarmTempMin) {
        this.mAlarmTempMin = alarmTempMin;
    }

    public boolean isAlarmHumiEnable() {
        return mAlarmHumiEnable;
    }

    public void setAlarmHumiEnable(boolean alarmHumiEnable) {
        this.mAlarmHumiEnable = alarmHumiEnable;
    }

    public byte getAlarmHumiMax() {
        return mAlarmHumiMax;
    }

    public void setAlarmHumiMax(byte alarmHumiMax) {
        this.mAlarmHumiMax = alarmHumiMax;
    }

    public byte getAlarmHumiMin() {
        return mAlarmHumiMin;
    }

    public void setAlarmHumiMin(byte alarmHumiMin) {
        this.mAlarmHumiMin = alarmHumiMin;
    }

    public boolean hasSetTempMax() {
        // A newly built object holds 0 in every threshold, so each hasSet method returns true
        // until the field is set to -128.
        return mAlarmTempMax != THRESHOLD_NOT_SET;
    }

    public boolean hasSetTempMin() {
        return mAlarmTempMin != THRESHOLD_NOT_SET;
    }

    public boolean hasSetHumiMax() {
        return mAlarmHumiMax != THRESHOLD_NOT_SET;
    }

    public boolean hasSetHumiMin() {
        return mAlarmHumiMin != THRESHOLD_NOT_SET;
    }

    @Override
    protected ClibAlarmRange clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy from Object.clone already gives a fully
        // independent object.
        return (ClibAlarmRange) super.clone();
    }

    @Override
    public String toString() {
        // Unlike memberSequence, this text includes the two UI temperature fields.
        return "ClibAlarmRange{" +
                "mAlarmPeriod=" + mAlarmPeriod +
                ", mAlarmTempEnable=" + mAlarmTempEnable +
                ", mAlarmTempMax=" + mAlarmTempMax +
                ", mAlarmTempMin=" + mAlarmTempMin +
                ", mAlarmHumiEnable=" + mAlarmHumiEnable +
                ", mAlarmHumiMax=" + mAlarmHumiMax +
                ", mAlarmHumiMin=" + mAlarmHumiMin +
                ", mUiTempMax=" + mUiTempMax +
                ", mUiTempMin=" + mUiTempMin +
                '}';
    }
}
