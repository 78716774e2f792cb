/*
 * Turns a timeline position into wall-clock text. getTime moves the current time in seconds back
 * by the 48-hour window and forward by the scale offset, and the two format methods turn that into
 * milliseconds and format it. For example, curTime 1,000,000 and dateLength 3,600 give 1,000,000 −
 * 172,800 + 3,600 = 830,800 s, which is formatted as 830,800,000 ms.
 */
package com.galmevo.camera2.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordTimeFormatUtil{
	/**
	 * 时间格式化格式：月日时分 如：01-06 10:32
	 */
	public static final String FORMAT_TIME = "MM-dd HH:mm";
	/**
	 * 短时间格式化格式：时分 如：23:00
	 */
	public static final String FORMAT_TIME_SHORT = "HH:mm";
	
	public static final long SECOND_MILLS = 1000;
	/** 2小时 */
	public static final int TXT_SCALE_CNT = 2 * 60 * 60;
	/** 半小时*/
	public static final int BIG_SCALE_CNT = 30 * 60;
	/** 五分钟格*/
	public static final int SMALL_SCALE_CNT = 5 * 60;
	/** 总录像时间*/
	public static final int TOTAL_RECORED_TIME = 24 * 2 * 60 * 60;


	/**
	 * Built with the default locale and the default time zone, so the text follows the device
	 * settings.
	 */
	private static SimpleDateFormat mFormatTime = new SimpleDateFormat(FORMAT_TIME);
	private static SimpleDateFormat mFormatShortTime = new SimpleDateFormat(FORMAT_TIME_SHORT);
	
	/**
	 * 获取显示的Time
	 * @param curTime
	 * @param dateLength 刻度数
	 * @return
	 */
	public static String getShortTime(int curTime ,int dateLength ) {

		long timeLong = getTime(curTime, dateLength);
		// timeLong is a long, so multiplying by 1000 does not overflow an int.
		return mFormatShortTime.format(new Date(timeLong * SECOND_MILLS));
	}
	
	/**
	 * 获得时间格式化字符串
	 * @param curTime
	 * @param dateLength 刻度数
	 * @return
	 */
	public static String getTimeFormat(int curTime ,int dateLength ) {
		long timeLong = getTime(curTime, dateLength);
		return mFormatTime.format(new Date(timeLong * SECOND_MILLS));

	}
		
	public static int getTime(int curTime ,int dateLength ) {
		// Computed in int seconds; the result is negative when curTime is below 172,800 −
		// dateLength.
		return curTime - TOTAL_RECORED_TIME + dateLength;
	}
}
