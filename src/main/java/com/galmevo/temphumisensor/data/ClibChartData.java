/*
 * One chart sample holding a temperature and a humidity byte, in the field order given by
 * memberSequence. A value of ClibTempHumi.DATA_INVALID (127) marks a missing reading.
 */
package com.galmevo.temphumisensor.data;

public class ClibChartData implements Cloneable{

    public byte mTemp; /**< 温度数据 */
    public byte mHumi; /**< 湿度数据 */

    public static String[] memberSequence() {

        return new String[]{ "mTemp", "mHumi" };
    }

    public boolean isHumiValid() {
        // Only 127 counts as invalid; every other byte, negatives included, is treated as a
        // reading.
        return mHumi != ClibTempHumi.DATA_INVALID;
    }
    public byte getHumi() {
        return mHumi;
    }

    public boolean isTempValid() {
        return mTemp != ClibTempHumi.DATA_INVALID;
    }

    public byte getTemp() {
        return mTemp;
    }

    @Override
    protected ClibChartData clone() throws CloneNotSupportedException {
        // Both fields are primitives, so a shallow copy is complete; ClibTempHumi.clone calls this
        // once for each array element.
        return (ClibChartData) super.clone();
    }
}
