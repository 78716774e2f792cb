/*
 * Aggregates a device's energy statistics: support flags, current power, calibration factor,
 * consumption for lifetime, current period and previous period, the flat, peak and valley daily
 * slots, and the daily reading record. Public fields are filled from JNI in memberSequence order,
 * while the two not-supported flags are set only through their setters. Per-month tariff totals
 * come from the slot arrays, and monthly and weekly totals come from the daily record through
 * ClibElecRecord.getMonthPower. clone copies each non-null sub-object, so the copy can be changed
 * without touching this instance.
 */
package com.galmevo.electric.data;

/**
 * <p>
 * 电量统计信息定义。
 * <p>
 * 
 */
public class ElectricInfo implements Cloneable {
    /**
     * Equals the 1/100 unit in which mAdjustValue is stored.
     */
    public static final int POWER_RATE_UNIT = 100;

    private static final int MAX_MONTH = 12;
    /**
     * getWeekPower uses these: a week is seven days, and a month is split into at most four week
     * buckets.
     */
    private static final int MAX_DAY_OF_WEEK = 7;
    private static final int MAX_WEEK_OF_MONTH = 4;
    /** 电量统计设置标志 */
    public boolean mIsSupport;					/* 是否支持电量统计 */
    /**
     *  已知支持电量统计功能，但不知道是否支持功率、峰谷平电费。<br>
     */
    private boolean mNotSupportPower = false;			/* 不支持电压电流功率值，默认false */
    /**
     * Both flags are stored inverted so that their default false means supported, and
     * isSupportPower and isSupportPeakValley negate them. Neither flag is listed in
     * memberSequence.
     */
    private boolean mNotSupportPeakValley = false;      /* 不支持峰谷，默认false */

    /** 电量统计数据 */
    public int 	mCurPower;			/* 当前功率 */
    public boolean mIsSupportAdjust;	/* 是否支持校正 */
    public int 	mAdjustValue;		/* 校正系数(单位:1/100) */
    /** 电量统计开始时间到当前的合计用电量(单位:Wh) */
    public  ClibElecConsume mTotal;		/* 所有历史数据统计的总用电统计 */
    public  ClibElecConsume mPeriod;	/* 总用电分区统计(周期性统计) */
    public  ClibElecConsume mLast;		/* 上一次总用电分区统计(周期性统计) */
    public  ClibElecDayPeriod mPeak;	/* 每天峰期电量统计与价格 */
    public  ClibElecDayPeriod mValley;	/* 每天谷期电量统计与价格 */
    public  ClibElecDayPeriod mFlat;	/* 每天平期电量统计与价格 */
    public  ClibElecRecord mRecord;		/* 日时时纪录统计 */
	

	
	/**
     * 电量统计信息成员变量在JNI中的定义顺序.<br>
     * JNI中通过这些定义的变量在类中的顺序来动态赋值，所以，当类成员变量更改或添加时，要注意该数组的变更!<br>
     * 
     * @return  返回一个字符串数组
     */
    public static String[] memberSequence() {
        return new String[] {"mIsSupport", "mCurPower","mIsSupportAdjust","mAdjustValue",
                "mTotal","mPeriod","mLast", "mPeak","mValley","mFlat","mRecord"};
    }
    
    /** 是否支持电量统计 */
	public boolean isSupport(){
		return mIsSupport;
	}

    /**
     * 设备是否支持功率、电压、电流等功能
     */
    public boolean isSupportPower() {
        return !mNotSupportPower;
    }

    public void setNotSupportPower(boolean notSupportPower) {
        this.mNotSupportPower = notSupportPower;
    }

    /**
     * 电量分段是否支持峰谷平等
     */
    public boolean isSupportPeakValley() {
        return !mNotSupportPeakValley;
    }

    public void setNotSupportPeakValley(boolean mNotSupportPeakValley) {
        this.mNotSupportPeakValley = mNotSupportPeakValley;
    }

    /** 获取当前功率 */
	public int getCurPower(){
		return mCurPower;
	}
	
	/** 是否支持校正 */
	public boolean isSupportAdjust(){
		return mIsSupportAdjust;
	}
	
	/** 获取校正系数(单位:1/100) */
	public int getAdjustValue(){
		return mAdjustValue;
	}

    /**
     * 获取指定月的峰、谷、平功率
     * @param month
     * @param periodType 电量类型 <br>
     *                   0: 平 <br>
     *                   1: 峰 <br>
     *                   2: 谷
     */
    public int getMonthStatPower(int month, int periodType) {
        // Months are zero-based, 0 to 11, and anything else returns 0 before periodType is
        // checked.
        if (month < 0 || month >= 12) {
            return 0;
        }
        ClibElecDayPeriod elecDayPeriod = null;
        // An unknown periodType leaves the slot null and so also returns 0, as does a null slot.
        if (periodType == 0) {
            elecDayPeriod = mFlat;
        } else if (periodType == 1) {
            elecDayPeriod = mPeak;
        } else if (periodType == 2) {
            elecDayPeriod = mValley;
        }
        return elecDayPeriod != null ? elecDayPeriod.getMonthPower(month) : 0;
    }

    /**
     * 获取指定月总功率
     * @param year
     * @param month
     */
    public int getMonthTotalPower(int year, int month) {
        int monthPower = 0;
        // Without a valid record the total is 0; otherwise every day of the month returned by
        // getMonthPower is summed.
        if (mRecord == null || !mRecord.isValid()) {
            return monthPower;
        }
        int[] power = mRecord.getMonthPower(year, month);
        for (float f : power) {
            monthPower += f;
        }
        return monthPower;
    }

    /**
     * 获取某个月的按周分周统计
     * @param year
     * @param month
     */
    public int[] getWeekPower(int year, int month) {
        // Starting at -1 lets the first day, i = 0, advance the bucket to 0.
        int week = -1;
        int[] powers = new int[MAX_WEEK_OF_MONTH];

        if (mRecord == null || !mRecord.isValid()) {
            return powers;
        }

        int[] monthPower = mRecord.getMonthPower(year, month);
        /* 天数从i开始增长，每满7天增加一个 week，超出的天数计入最后一周 */
        for (int i = 0; i < monthPower.length; i++) {
            // 每周第一天增加一个week计量
            if (i % MAX_DAY_OF_WEEK == 0) {
                // Days 1-7 go to bucket 0, days 8-14 to bucket 1, days 15-21 to bucket 2, and days
                // 22 onward stay in bucket 3. For example, in a 31-day month, week 4 at i = 28 is
                // clamped to 3, so bucket 3 holds days 22-31.
                if (++week >= powers.length) {
                    week = powers.length - 1;
                }
            }
            powers[week] += monthPower[i];
        }
        return powers;
    }

    /**
     * 是否存在有效的日统计结果
     */
    public boolean existDayRecord() {
        // Checks the record for null before delegating, so the result is false when no record is
        // present.
        return mRecord != null && mRecord.existDayRecord();
    }

    /** 获取所有历史数据统计的总用电统计 */
    public ClibElecConsume getTotal() {
        return mTotal;
    }

    /** 获取总用电分区统计(周期性统计)  */
    public ClibElecConsume getPeriod() {
        return mPeriod;
    }

    /** 获取上一次总用电分区统计(周期性统计) */
    public ClibElecConsume getLast() {
        return mLast;
    }

    /** 获取每天峰期电量统计与价格 */
    public ClibElecDayPeriod getPeak() {
        return mPeak;
    }

    /** 获取每天谷期电量统计与价格 */
    public ClibElecDayPeriod getValley() {
        return mValley;
    }

    /** 获取每天平期电量统计与价格 */
    public ClibElecDayPeriod getFlat() {
        return mFlat;
    }

    /** 获取时时电量 */
    public ClibElecRecord getRecord() {
        return mRecord;
    }

    @Override
    public ElectricInfo clone() throws CloneNotSupportedException {
        // super.clone copies the primitives and flags. Each sub-object is then cloned separately,
        // and a null stays null.
        ElectricInfo clone = (ElectricInfo) super.clone();
        clone.mTotal = mTotal == null ? null : mTotal.clone();
        clone.mPeriod = mPeriod == null ? null : mPeriod.clone();
        clone.mLast = mLast == null ? null : mLast.clone();
        clone.mPeak = mPeak == null ? null : mPeak.clone();
        clone.mValley = mValley == null ? null : mValley.clone();
        clone.mFlat = mFlat == null ? null : mFlat.clone();
        clone.mRecord = mRecord == null ? null : mRecord.clone();
        return clone;
    }
}
