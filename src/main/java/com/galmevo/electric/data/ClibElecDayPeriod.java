/*
 * Describes one daily tariff slot (start minute, length and price in per-mille) plus per-month
 * energy totals, filled from JNI in memberSequence order. The getters derive the end minute, the
 * sum over all months and a bounds-checked single month. clone copies the month array so the copy
 * does not share it.
 */
package com.galmevo.electric.data;

/**
 * <p>
 * 日峰平谷时段时间信息定义。
 * <p>
 * 
 */
public class ClibElecDayPeriod implements Cloneable{
	/** 时段开始时间，从当天0点开始计算的偏移分钟数 */
	public short 	mBeginMinute;    
	/** 时段持续分钟数 */
	public	short   mDuration;        
	/** 单价(单位:‰) */
	public int     mPrice;           
	/** 各月用电量统计(单位:Wh) */
	public int[]   mMonthTotal;
	
	/**
     * 日时段用电量信息成员变量在JNI中的定义顺序.<br>
     * JNI中通过这些定义的变量在类中的顺序来动态赋值，所以，当类成员变量更改或添加时，要注意该数组的变更!<br>
     * 
     * @return  返回一个字符串数组
     */
    public static String[] memberSequence() {
        return new String[] { "mBeginMinute", "mDuration","mPrice","mMonthTotal" };
    }
    
    /**
     * 获取日时段用电量开始时间
     * @return 返回从当天0点开始计算的偏移分钟数
     */
    public short getBeginMinute(){
    	return mBeginMinute;
    }
    
    /**
     * 获取日时段用电量结束时间
     * @return 返回从当天0点开始计算的偏移分钟数
     */
    public short getFinishMinute(){
    	// The sum is cast back to short. For example, start 1320 plus 180 gives 1500, which is
    	// past 1440 when the slot runs over midnight.
    	return ((short) (mBeginMinute + mDuration));
    }
    
    /**
     * 获取日时段用电量价格(单位:‰)
     */
    public int getPrice(){ 
    	return mPrice; 
    }
    
    /**
     * 获取日时段用电量月统计(单位:Wh)
     * @return 返回各月用电量统计总和
     */
    public int getMonthTotal(){
    	int monthTotal = 0;
    	// A null or empty month array gives a total of 0.
    	if (mMonthTotal != null && mMonthTotal.length > 0)
        	for (int i : mMonthTotal) {
        		monthTotal += i;
        	}
    	
    	return monthTotal; 
    }

    /**
     * 获取指定月用电量
     * @param month 目标月
     * @return 该月的用电量，单位 Wh
     */
    public int getMonthPower(int month) {
        // A missing array, a negative month or a month past the array's end gives 0 instead of
        // throwing.
        if (mMonthTotal != null && month >= 0 && month < mMonthTotal.length) {
            return mMonthTotal[month];
        }
        return 0;
    }
    
    @Override
    public ClibElecDayPeriod clone() throws CloneNotSupportedException {
        ClibElecDayPeriod clone = (ClibElecDayPeriod) super.clone();
        clone.mMonthTotal = mMonthTotal == null ? null : mMonthTotal.clone();
        return clone;
    }
}
