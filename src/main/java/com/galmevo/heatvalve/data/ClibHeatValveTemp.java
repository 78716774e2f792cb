/*
 * Holds the valve's target temperature for manual, heating and economy modes as shorts, with plain
 * accessors and no range checks. memberSequence fixes the field order. isManualOff decides from
 * the manual value alone whether manual mode counts as off.
 */
package com.galmevo.heatvalve.data;

/**
 * <p>
 * 暖气阀温度值
 * </p>
 */
public class ClibHeatValveTemp implements Cloneable {
    /**
     * 暖气阀手动模式下温度
     */
    public short mManualTemp;
    /**
     * 暖气阀电财模式下温度
     */
    public short mHeatTemp;
    /**
     * 暖气阀省电模式下温度
     */
    public short mEconomyTemp;

    public static String[] memberSequence() {
        // Lists the field names in a fixed order; renaming a field requires updating this list to
        // match.
        return new String[]{"mManualTemp", "mHeatTemp", "mEconomyTemp"};
    }

    public short getManualTemp() {
        return mManualTemp;
    }

    public void setManualTemp(short value) {
        this.mManualTemp = value;
    }

    public short getHeatTemp() {
        return mHeatTemp;
    }

    public void setHeatTemp(short value) {
        this.mHeatTemp = value;
    }

    public short getEconomyTemp() {
        return mEconomyTemp;
    }

    public void setEconomyTemp(short value) {
        this.mEconomyTemp = value;
    }

    /**
     * 手动模式是否为关闭<br>
     * 温度值小于等于45，且不等于HTVL_TEMP_OFF
     *
     * @return
     */
    public boolean isManualOff() {
        // The short is widened to float for the comparison, so 45 itself counts as off. The value
        // ClibMcbHeatValve.HTVL_TEMP_OFF is excluded even when it is at or below 45.
        return mManualTemp <= 45.0f && mManualTemp != ClibMcbHeatValve.HTVL_TEMP_OFF;
    }

    @Override
    protected ClibHeatValveTemp clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive.
        return (ClibHeatValveTemp) super.clone();
    }

    @Override
    public String toString() {
        return "ClibHeatValveTemp{" +
                "mManualTemp=" + mManualTemp +
                ", mHeatTemp=" + mHeatTemp +
                ", mEconomyTemp=" + mEconomyTemp +
                '}';
    }
}
