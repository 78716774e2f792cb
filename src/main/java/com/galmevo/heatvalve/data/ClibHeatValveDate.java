/*
 * Holds a device date and time as separate numeric fields: year, 1-based month, day, hour and
 * minute. The no-argument constructor fills them from the local clock. memberSequence fixes the
 * field order. getDevDate and getDevTime clamp month, day, hour and minute before zero-padding
 * them. isDefaultData treats an all-zero date part as unset.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

/**
 * 暖气阀设备时间
 */
public class ClibHeatValveDate implements Cloneable {
	/**
	 * 年
	 */
	public short mYear;
	/**
	 * 月
	 */
	public byte mMonth;
	/**
	 * 日
	 */
	public byte mDay;
	/**
	 * 时
	 */
	public byte mHour;
	/**
	 * 分
	 */
	public byte mMinute;
	
	/**
	 * Returns the field names as strings in a fixed order, so renaming a field without updating
	 * this list would put the two out of step.
	 */
	public static String[] memberSequence() {
		return new String[]{
				"mYear",
				"mMonth",
				"mDay",
				"mHour",
				"mMinute"
		};
	}	
	
	public ClibHeatValveDate() {
		// Uses the default time zone and locale of the running system.
		Calendar now = Calendar.getInstance();
		// 年
		this.mYear = (short)now.get(Calendar.YEAR);
		// +1是因为月从0开始的
		this.mMonth = (byte)(now.get(Calendar.MONTH)+1);
		// 日
		this.mDay = (byte)now.get(Calendar.DAY_OF_MONTH);
		// 0--23小时
		this.mHour = (byte)now.get(Calendar.HOUR_OF_DAY);
		// 分
		this.mMinute = (byte)now.get(Calendar.MINUTE);
	}
	
	/**
	 * 是否为初始数据<br>
	 * 根据年月日可知为初始数据，时分不做判断
	 * @return
	 */
	public boolean isDefaultData() {
		// Hour and minute are ignored, so an unset date with a leftover time still counts as
		// default.
		return this.mYear ==0 && this.mMonth == 0 && this.mDay == 0;
	}
	
	public short getYear() {
		return mYear;
	}

	public void setYear(short mYear) {
		this.mYear = mYear;
	}

	public byte getMonth() {
		return mMonth;
	}

	public void setMonth(byte mMonth) {
		this.mMonth = mMonth;
	}

	public byte getDay() {
		return mDay;
	}

	public void setDay(byte mDay) {
		this.mDay = mDay;
	}

	public byte getHour() {
		return mHour;
	}

	public void setHour(byte mHour) {
		this.mHour = mHour;
	}

	public byte getMinute() {
		return mMinute;
	}

	public void setMinute(byte mMinute) {
		this.mMinute = mMinute;
	}

	/**
	 * 获取设备日期表述<br>
	 * 返回格式：yyyy/mm/dd<br>
	 * 月、日不足两位将补0
	 * 
	 * @return
	 */
	public String getDevDate() {
		final short year = this.mYear;
		// 范围[1,12]
		final int month = BsLogicUtils.Business.limitValue(1, 12, (int)this.mMonth).intValue();
		final String month_str = SysUtils.Text.format("%02d", month);
		// 范围[1,31]
		final int day = BsLogicUtils.Business.limitValue(1, 31, (int)this.mDay).intValue();
		final String day_str = SysUtils.Text.format("%02d", day);
		
		// The year is neither padded nor clamped, so a zero year prints as 0.
		return year+"/"+month_str+"/"+day_str;
	}
	
	/**
	 * 获取设备时间表述<br>
	 * 返回格式：HH:mm<br>
	 * 不足两位将补0，例如12:01:24，返回的结果为：12:01
	 * 
	 * @return
	 */
	public String getDevTime() {
		// 小时范围[0,24]，分钟范围[0,59]
		final int hour = BsLogicUtils.Business.limitValue(0, 24, (int)this.mHour).intValue();
		// The hour range runs up to 24 inclusive, so a raw 24 is printed as 24 rather than being
		// reduced.
		final String hour_str = SysUtils.Text.format("%02d", hour);
		final int min = BsLogicUtils.Business.limitValue(0, 59, (int)this.mMinute).intValue();
		final String min_str = SysUtils.Text.format("%02d", min);
		
		return hour_str + ":" + min_str;
	}

	@Override
	protected ClibHeatValveDate clone() throws CloneNotSupportedException {
		// A shallow copy is enough here because every field is a primitive.
		return (ClibHeatValveDate) super.clone();
	}
}
