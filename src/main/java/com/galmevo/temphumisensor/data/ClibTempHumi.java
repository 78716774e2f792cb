/*
 * Current reading of a sensor: temperature either as a whole-degree byte or as a hundredths short,
 * humidity, battery level, warning and history flags, and chart samples. mSupportTemp100 decides
 * which temperature field isTempValid and getCurrentTemp read. clone copies the chart array deeply
 * so the copy shares no samples with the source.
 */
package com.galmevo.temphumisensor.data;

public class ClibTempHumi implements Cloneable{

    public byte mCurrentTemp;
    public byte mCurrentHumi;
    public boolean mSupportTemp100; // 是否支持精度为 0.01 ℃ 的温度
    public short mCurrentTemp100;   // 当前温度精度 *100 ，例如接口值2560，25.6℃
    public byte mBattery; /**< 当前电池电量 */
    public boolean mIsLowBatteryWarn; /**< 低电压告警是否打开 */
    public boolean mHisDataValid; /**< 历史数据是否有效 */
    @Deprecated
    public byte    mLastHisDataHour; /**< 最后保存时间的小时值 */
    public ClibChartData[] mChartDatas; /**< 图表的温度和湿度数据 */
    /**
     * Marker for a missing reading. The same 127 is compared against both the byte fields and the
     * hundredths short.
     */
    public static final byte DATA_INVALID = 0x7F;

    public static String[] memberSequence() {

        return new String[]{ "mCurrentTemp", "mCurrentHumi", "mSupportTemp100",
                "mCurrentTemp100", "mBattery", "mIsLowBatteryWarn", "mHisDataValid", "mLastHisDataHour","mChartDatas"};
    }

    public boolean isTempValid() {
        if (mSupportTemp100) {
            // In hundredths mode only a raw value of exactly 127 is treated as invalid.
            return (mCurrentTemp100 == DATA_INVALID) ? false : true;
        } else {
            return mCurrentTemp != DATA_INVALID;
        }
    }

    public float getCurrentTemp() {
        if (!mSupportTemp100) {
            // Whole-degree mode widens the byte, so 25 becomes 25.0F.
            return mCurrentTemp;
        } else {
            // Hundredths mode divides by 100, so -550 gives -5.5F.
            return mCurrentTemp100 / 100.0F;
        }
    }

    @Override
    protected ClibTempHumi clone() throws CloneNotSupportedException {

        ClibTempHumi tempHumi = (ClibTempHumi) super.clone();
        // 克隆结构体数组
        if (mChartDatas != null) {
            // An array clone copies only references, so the loop below gives each slot its own
            // sample copy; a null element makes the call at 277 throw NullPointerException.
            tempHumi.mChartDatas = mChartDatas.clone();

            for (int i = 0; i < mChartDatas.length; i++) {
                ClibChartData clone = mChartDatas[i].clone();
                tempHumi.mChartDatas[i] = clone;
            }
        }


        return tempHumi;
    }
}
