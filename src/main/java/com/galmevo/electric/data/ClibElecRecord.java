/*
 * Holds a validity flag, the timestamp of the latest daily reading, and an array of daily readings
 * that runs backward in time from that timestamp. getMonthPower maps those readings onto the days
 * of one calendar month. clone copies the reading array so the copy is independent.
 */
package com.galmevo.electric.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

/**
 * <p>
 * 时时电量记录。
 * <p>
 * 
 */
public class ClibElecRecord implements Cloneable {
	/**
	 * 最后一个统计时间，以秒为单位的时间戳.<br>
	 * 后面的统计都是以倒推每天0点为开始[1....n], 最前面统计时间为[0]
	 */
	public int mLastRecordTime;
	/** 是否有中统计记录 */
	public boolean mIsValid;
	/** 中统计记录 */
	public int[] mRecord;
	
	
	/**
     * 电量时时记录成员变量在JNI中的定义顺序.<br>
     * JNI中通过这些定义的变量在类中的顺序来动态赋值，所以，当类成员变量更改或添加时，要注意该数组的变更!<br>
     * 
     * @return  返回一个字符串数组
     */
    public static String[] memberSequence() {
        // The listed order puts mIsValid first, unlike the field declarations; per the doc above,
        // JNI assigns values by this sequence.
        return new String[] { "mIsValid", "mLastRecordTime", "mRecord"};
    }
    
    /**
     * 是否有统计
     */
    public boolean isValid(){
    	return mIsValid;
    }
    
    /**
     * 获取最后统计时间
     * @return 返回以秒为单位的时间戳
     */
    public int getLastRecordTime(){
    	return mLastRecordTime;
    }

    /**
     * 获取当月統計值
     * @param year  目标年
     * @param month 目标月
     * @return      以當前月天數為數組長度的值
     */
    @NonNull
    public int[] getMonthPower(int year, int month) {
        // month is used as Calendar's zero-based month in the set calls below, while SysUtils
        // receives month + 1.
        int monthDays = SysUtils.Time.getMonthDays(year, month + 1);

        int[] resultArray = new int[monthDays];
        if (mRecord == null || mRecord.length <= 0 || !isValid()) {
            return resultArray;
        }
        Calendar calendar = Calendar.getInstance();

        long millis = 0;
        // Clearing milliseconds first makes startTime fall exactly on midnight of the 1st. endTime
        // is 23:59:59 of the last day.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(year, month,           1, 0, 0, 0);
        long startTime  = calendar.getTimeInMillis();
        calendar.set(year, month, monthDays, 23, 59, 59);
        long endTime    = calendar.getTimeInMillis();
        // Index 0 is dated at the last record time, and each later index steps back one day, all
        // in the default time zone.
        calendar.setTimeInMillis(1000L * mLastRecordTime);
        for (int i = 0; i < mRecord.length; i++) {
            millis = calendar.getTimeInMillis();
            // A reading inside the month lands on its day-of-month slot; for example, if the last
            // record is on the 10th, mRecord[0] goes to index 9 and mRecord[3] to index 6.
            // Readings after the month are skipped. The first reading before the month ends the
            // scan, because every later index is older.
            if (millis >= startTime && millis <= endTime) {
                int index = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                if (index < resultArray.length && index >= 0) {
                    resultArray[index] = mRecord[i];
                }
            } else if (millis < startTime) {
                return resultArray;
            }
            calendar.add(Calendar.DATE, -1);
        }

        return resultArray;
    }
    
    /**
     * 是否存在有效的日统计结果
     */
    public boolean existDayRecord() {
        return isValid() && mRecord != null;
    }
    
    @Override
    public ClibElecRecord clone() throws CloneNotSupportedException {
        ClibElecRecord clone = (ClibElecRecord) super.clone();
        clone.mRecord = mRecord == null ? null : mRecord.clone();
        return clone;
    }
}
