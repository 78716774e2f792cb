/*
 * Models one day's schedule as two pairs of switch points: a heating start followed by an economy
 * start, each stored as raw hour and minute bytes. Setters store values unchecked. Getters clamp
 * hours to 0..23 and minutes to 0..59, and the total-minutes and description methods build only on
 * those clamped getters. handleDatas enforces the order heat1 < economy1 < heat2 < economy2 by
 * pushing each point forward in turn. isTimeFinish reads the raw economy2 fields directly.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * <p>
 * 暖气阀设备的一个周期时间段电财+省电时间段，日期对应设备数据
 * </p>
 */
public class ClibHeatValvePeriod implements Cloneable, Serializable {
    /**
     * 最小小时
     */
    private static final byte MIN_VALUE = 0x00; // 0
    /**
     * 最大小时
     */
    private static final byte MAX_HOUR_VALUE = 0x17; // 23
    /**
     * 最大分钟
     */
    private static final byte MAX_MINUTE_VALUE = 0x3b; // 59
    /**
     * 第一个时间段，电财小时
     */
    public byte mHeatHour1;
    /**
     * 第一个时间段，电财分钟
     */
    public byte mHeatMinute1;
    /**
     * 第一个时间段，省电小时
     */
    public byte mEconomyHour1;
    /**
     * 第一个时间段，省电分钟
     */
    public byte mEconomyMinute1;
    /**
     * 第二个时间段，电财小时
     */
    public byte mHeatHour2;
    /**
     * 第二个时间段，电财分钟
     */
    public byte mHeatMinute2;
    /**
     * 第二个时间段，省电小时
     */
    public byte mEconomyHour2;
    /**
     * 第二个时间段，省电分钟
     */
    public byte mEconomyMinute2;

    /**
     * Lists the field names in a fixed order; renaming a field requires updating this list to
     * match.
     */
    public static String[] memberSequence() {
        return new String[]{"mHeatHour1", "mHeatMinute1", "mEconomyHour1", "mEconomyMinute1", "mHeatHour2",
                "mHeatMinute2", "mEconomyHour2", "mEconomyMinute2"};
    }

    /**
     * 设置时间段1电财的小时数
     *
     * @param value
     */
    public void setHeatHour1(byte value) {
        mHeatHour1 = value;
    }

    /**
     * 设置时间段1电财的分钟数
     *
     * @param value
     */
    public void setHeatMinute1(byte value) {
        mHeatMinute1 = value;
    }

    /**
     * 获取时间段1电财的总分钟数
     *
     * @return
     */
    public int getHeat1Minutes() {
        // Uses the clamped getters, so a raw value out of range is counted at its bound. For
        // example, raw 7 and 30 give 7*60+30 = 450.
        return getHeatHour1() * 60 + getHeatMinute1();
    }

    /**
     * 设置时间段1省电的小时数
     *
     * @param value
     */
    public void setEconomyHour1(byte value) {
        mEconomyHour1 = value;
    }

    /**
     * 设置时间段1省电的分钟数
     *
     * @param value
     */
    public void setEconomyMinute1(byte value) {
        mEconomyMinute1 = value;
    }

    /**
     * 获取时间段1省电的总分钟数
     *
     * @return
     */
    public int getEconomy1Minutes() {
        return getEconomyHour1() * 60 + getEconomyMinute1();
    }

    /**
     * 设置时间段2电财的小时数
     *
     * @param value
     */
    public void setHeatHour2(byte value) {
        mHeatHour2 = value;
    }

    /**
     * 设置时间段2电财的分钟数
     *
     * @param value
     */
    public void setHeatMinute2(byte value) {
        mHeatMinute2 = value;
    }

    /**
     * 获取时间段2电财的总分钟数
     *
     * @return
     */
    public int getHeat2Minutes() {
        return getHeatHour2() * 60 + getHeatMinute2();
    }

    /**
     * 设置时间段2省电的小时数
     *
     * @param value
     */
    public void setEconomyHour2(byte value) {
        mEconomyHour2 = value;
    }

    /**
     * 设置时间段2省电的分钟数
     *
     * @param value
     */
    public void setEconomyMinute2(byte value) {
        mEconomyMinute2 = value;
    }

    /**
     * 获取时间段2省电的总分钟数
     *
     * @return
     */
    public int getEconomy2Minutes() {
        return getEconomyHour2() * 60 + getEconomyMinute2();
    }

    /**
     * 获取时间段1电财小时<br>
     * 范围：0—23
     *
     * @return
     */
    public byte getHeatHour1() {
        // limitValue returns a Number that is narrowed back to byte. A raw -1 reads as 0, and a
        // raw 0x20 reads as 23.
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_HOUR_VALUE, this.mHeatHour1).byteValue();
    }

    /**
     * 获取时间段1电财分钟<br>
     * 范围：0——59
     *
     * @return
     */
    public byte getHeatMinute1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_MINUTE_VALUE, this.mHeatMinute1).byteValue();
    }

    /**
     * 获取时间段1省电小时<br>
     * 范围：0—23
     *
     * @return
     */
    public byte getEconomyHour1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_HOUR_VALUE, this.mEconomyHour1).byteValue();
    }

    /**
     * 获取时间段1省电分钟<br>
     * 范围：0——59
     *
     * @return
     */
    public byte getEconomyMinute1() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_MINUTE_VALUE, this.mEconomyMinute1).byteValue();
    }

    /**
     * 获取时间段2电财小时<br>
     * 范围：0—23
     *
     * @return
     */
    public byte getHeatHour2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_HOUR_VALUE, this.mHeatHour2).byteValue();
    }

    /**
     * 获取时间段2电财分钟<br>
     * 范围：0——59
     *
     * @return
     */
    public byte getHeatMinute2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_MINUTE_VALUE, this.mHeatMinute2).byteValue();
    }

    /**
     * 获取时间段2省电小时<br>
     * 范围：0—23
     *
     * @return
     */
    public byte getEconomyHour2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_HOUR_VALUE, this.mEconomyHour2).byteValue();
    }

    /**
     * 获取时间段2省电分钟<br>
     * 范围：0——59
     *
     * @return
     */
    public byte getEconomyMinute2() {
        return BsLogicUtils.Business.limitValue(MIN_VALUE, MAX_MINUTE_VALUE, this.mEconomyMinute2).byteValue();
    }

    /**
     * 获取电财时间1的描述
     * <p>
     * 格式：00：00——23：59
     * </p>
     *
     * @return
     */
    public String getHotTime1Desc() {
        // Formats the clamped values, never the raw bytes.
        return SysUtils.Time.getFormatTime(getHeatHour1(), getHeatMinute1());
    }

    /**
     * 获取电财时间2的描述
     * <p>
     * 格式：00：00——23：59
     * </p>
     *
     * @return
     */
    public String getHotTime2Desc() {
        return SysUtils.Time.getFormatTime(getHeatHour2(), getHeatMinute2());
    }

    /**
     * 获取省电时间1的描述
     * <p>
     * 格式：00：00——23：59
     * </p>
     *
     * @return
     */
    public String getEconomyTime1Desc() {
        return SysUtils.Time.getFormatTime(getEconomyHour1(), getEconomyMinute1());
    }

    /**
     * 获取省电时间2的描述
     *
     * @return
     */
    public String getEconomyTime2Desc() {
        return SysUtils.Time.getFormatTime(getEconomyHour2(), getEconomyMinute2());
    }

    /**
     * 设置参数是否设置完成
     *
     * @return
     */
    public boolean isTimeFinish() {
        // 第二时间段省电时间为23:59表示完成
        return mEconomyHour2 == 0x17 && mEconomyMinute2 == 0x3b;
    }

    /**
     * 处理设备数据
     * <p>
     * 以1天为周期的数据，各时间段依次向后延，限制在边界内，不能跨到下一天，
     * 所以结果边界数据会变为23:50.
     * </p>
     */
    public void handleDatas() {
        // 电财1大于0，如果为0，给10分钟
        if (getHeat1Minutes() <= 0) {
            // Only the minute is set, so the point becomes 00:10. Because the total was 0, the
            // clamped hour already reads as 0 even if the raw hour is negative.
            setHeatMinute1((byte) (10 & 0xff));
        }
        // 省电时间1小于电财才时间1，以电财时间1为基准，向后延10分钟
        if (getEconomy1Minutes() <= getHeat1Minutes()) {
            // The new economy point is heat1 plus 10 minutes. The sum stays within byte range
            // because the clamped minute is at most 59.
            setEconomyHour1(getHeatHour1());
            setEconomyMinute1((byte) (getHeatMinute1() + 10));
            // Any minute above 50 rolls to the next full hour. So heat1 08:45 gives 08:55, which
            // becomes 09:00; heat1 08:50 gives a raw 60, which reads back as 59 and also becomes
            // 09:00.
            if (getEconomyMinute1() > 50) {
                setEconomyMinute1((byte) 0x0);
                setEconomyHour1((byte) (getEconomyHour1() + 1));
            }
            // 去掉后面的50分钟去掉，封顶23：50
            if (getEconomyHour1() >= 23) {
                setEconomyHour1((byte) 23);
                setEconomyMinute1((byte) 50);
            }
        }
        // 电财时间2小于省电才时间1，以省电时间1为基准，向后延10分钟
        if (getHeat2Minutes() <= getEconomy1Minutes()) {
            setHeatHour2(getEconomyHour1());
            setHeatMinute2((byte) (getEconomyMinute1() + 10));
            if (getHeatMinute2() > 50) {
                setHeatMinute2((byte) 0x0);
                setHeatHour2((byte) (getHeatHour2() + 1));
            }
            // 去掉后面的50分钟去掉，封顶23：50
            if (getHeatHour2() >= 23) {
                setHeatHour2((byte) 23);
                setHeatMinute2((byte) 50);
            }
        }
        // 省电时间2小于电财才时间2，以电财时间2为基准，向后延10分钟
        if (getEconomy2Minutes() <= getHeat2Minutes()) {
            setEconomyHour2(getHeatHour2());
            setEconomyMinute2((byte) (getHeatMinute2() + 10));
            if (getEconomyMinute2() > 50) {
                setEconomyMinute2((byte) 0x0);
                setEconomyHour2((byte) (getEconomyHour2() + 1));
            }
            // 去掉后面的50分钟去掉，封顶23：50
            if (getEconomyHour2() >= 23) {
                setEconomyHour2((byte) 23);
                setEconomyMinute2((byte) 50);
            }
        }
    }

    @Override
    protected ClibHeatValvePeriod clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive.
        return (ClibHeatValvePeriod) super.clone();
    }

}
