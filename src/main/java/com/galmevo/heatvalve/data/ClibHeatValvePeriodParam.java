/*
 * Extends one day's period with a weekday byte that memberSequence places ahead of the eight
 * inherited time fields. updateHeatValvePeriod copies another period's times through its clamping
 * getters, so out-of-range source values arrive already limited. mDay is left unchanged by that
 * copy.
 */
package com.galmevo.heatvalve.data;

/**
 * <p>
 * 暖气阀周期参数
 * </p>
 */
public class ClibHeatValvePeriodParam extends ClibHeatValvePeriod {
    /**
     * 一个星期的某天
     */
    public byte mDay;

    public static String[] memberSequence() {
        return new String[]{"mDay", "mHeatHour1", "mHeatMinute1",

                "mEconomyHour1", "mEconomyMinute1",

                "mHeatHour2", "mHeatMinute2",

                "mEconomyHour2", "mEconomyMinute2"};
    }

    /**
     * 设置一个星期的某天
     *
     * @param day
     */
    public void setDay(byte day) {
        this.mDay = day;
    }

    /**
     * 更新暖气阀周期
     *
     * @param period
     */
    public void updateHeatValvePeriod(ClibHeatValvePeriod period) {
        // Reads through the getters rather than the raw fields, so a source hour of 0x20 is stored
        // here as 23.
        mHeatHour1 = period.getHeatHour1();
        mHeatMinute1 = period.getHeatMinute1();
        mEconomyHour1 = period.getEconomyHour1();
        mEconomyMinute1 = period.getEconomyMinute1();
        mHeatHour2 = period.getHeatHour2();
        mHeatMinute2 = period.getHeatMinute2();
        mEconomyHour2 = period.getEconomyHour2();
        mEconomyMinute2 = period.getEconomyMinute2();
    }

    @Override
    protected ClibHeatValvePeriodParam clone() throws CloneNotSupportedException {
        // Object.clone copies mDay together with the inherited fields.
        return (ClibHeatValvePeriodParam) super.clone();
    }
}
