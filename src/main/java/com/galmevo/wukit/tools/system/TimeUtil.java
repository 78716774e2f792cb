package com.galmevo.wukit.tools.system;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 *
 */
public final class TimeUtil {

	// 时间换算常量
	public static final int SECOND_PER_MINUTE = 60;
	public static final int SECOND_PER_HOUR = 60 * SECOND_PER_MINUTE;
	public static final int SECOND_PER_DAY = 24 * SECOND_PER_HOUR;
	public static final int MINUTE_PER_HOUR = 60;
	public static final int MINUTE_PER_DAY = 24 * MINUTE_PER_HOUR;
	public static final int HOUR_PER_DAY = 24;
	public static final int MINI_SECOND_PER_SECOND = 1000;
	public static final int MINI_SECOND_PER_DAY = SECOND_PER_DAY * MINI_SECOND_PER_SECOND;
	// 日期换算常量
	public static final int DAY_PRE_WEEK = 7;
	public static final int MONTH_PRE_YEAR = 12;
	public static final int MAX_DAY_PRE_MONTH = 31;
	public static final int MAX_MINUTE_PRE_HOUR = 59;

	public static final String FORMAT_DEF_DATE = "yyyy-MM-dd";
	public static final String FORMAT_DEF_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_DEF_TIME_SHORT = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_DEF_TIME_HMS = "HH:mm:ss";
	public static final String FORMAT_DEF_TIME_HM = "HH:mm";
	public static final String FORMAT_SIMPLE_DATE = "yyyy/MM/dd";

	// 小于该值的时、分在格式化时补0
	private static final int THRESHOLD_FORMAT_TIME = 10;

	/**
	 * One formatter serves every method, so each method applies its own pattern before formatting
	 * or parsing. The formatter keeps whatever pattern was applied last.
	 */
	private SimpleDateFormat mDateFormat = null;

	private TimeUtil() {
		mDateFormat = new SimpleDateFormat(FORMAT_DEF_TIME, Locale.getDefault());
	}

	/**
	 * 创建一个TimeUtil实例
	 *
	 * @return 返回一个TimeUtil实例
	 */
	static TimeUtil newInstance() {
		return new TimeUtil();
	}

	/**
	 * 获取时区 , +8 => 东八区
	 *
	 * @return 时区
	 */
	public int getTimeZone() {
		// ZONE_OFFSET plus DST_OFFSET in milliseconds is truncated to whole hours. 28800000 ms
		// gives 8, and a +5:30 zone gives 5.
		Calendar cal = Calendar.getInstance();
		return (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET))
				/ MINI_SECOND_PER_SECOND / SECOND_PER_HOUR;
	}

	/**
	 * 获取时区偏移值
	 *
	 * @return 时区偏移值 , 秒为单位
	 */
	public int getTimeZoneOffset() {
		// The offset is taken at the current instant, so it already includes daylight saving.
		return (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / MINI_SECOND_PER_SECOND);
	}

	/**
	 * 获取本地时间,时间戳
	 *
	 * @return 已经耦合了时区信息了的本地时间
	 */
	public int getLocalTime() {
		// This is UTC seconds shifted by the zone offset, not a true epoch value. localTime2Utc
		// undoes it while the offset stays unchanged.
		return (int) (System.currentTimeMillis() / MINI_SECOND_PER_SECOND + getTimeZoneOffset());
	}

	/**
	 * 获取UTC时间(当地时间经过时区换算划成UTC时间)
	 *
	 * @return UTC时间戳, 秒为单位
	 */
	public int getUtcTime() {
		Calendar cal = Calendar.getInstance();
		return (int) (cal.getTime().getTime() / MINI_SECOND_PER_SECOND);
	}

	/**
	 * 获取当前UTC时间向后加偏移时间
	 *
	 * @return UTC时间戳
	 */
	public int getAddUtcTime(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// 向后加偏移时间
		cal.add(Calendar.MINUTE, hour * MINUTE_PER_HOUR + minute);
		return (int) (cal.getTime().getTime() / MINI_SECOND_PER_SECOND);
	}

	/**
	 * 获取时间戳
	 *
	 * @return 返回秒为单位的时间戳
	 */
	public int getTime() {
		return (int) (System.currentTimeMillis() / MINI_SECOND_PER_SECOND);

	}

	/**
	 * 本地时间转成UTC时间
	 *
	 * @param localTime 本地时间
	 * @return UTC时间
	 */
	public int localTime2Utc(int localTime) {
		return localTime - getTimeZoneOffset();
	}

	/**
	 * 当地时间(当天某) 转UTC时间
	 *
	 * @param localDaytime 每天显示的本地时间，不是UTC的本地时间加减时区差得到
	 */
	public int daytimeLocal2Utc(int localDaytime) {
		// Adding a full day keeps the sum non-negative before the modulo, because Java's % keeps
		// the sign of the dividend. Input is minutes 0..1439. At +8 h (480 min), 60 becomes (60 +
		// 1440 - 480) % 1440 = 1020.
		return (localDaytime + MINUTE_PER_DAY - getTimeZoneOffset()
				/ SECOND_PER_MINUTE)
				% MINUTE_PER_DAY;
	}

	/**
	 * UTC时间 转当地时间(当天某时刻时间)
	 *
	 * @param utcDaytime utc时间(当天某时刻时间)
	 * @return 当地时间(当天某时刻时间)
	 */
	public int daytimeUtc2Local(int utcDaytime) {
		return (utcDaytime + MINUTE_PER_DAY + getTimeZoneOffset()
				/ SECOND_PER_MINUTE)
				% MINUTE_PER_DAY;
	}

	/**
	 * 当地时间(当天某时刻时间) 转UTC时间
	 *
	 * @param localHour 每天显示的当地时间，不是UTC的当地时间加减时区差得到
	 */
	public int hourLocal2Utc(int localHour) {
		// The offset is truncated to whole hours. At +8 h, hour 3 becomes (3 + 24 - 8) % 24 = 19.
		return (localHour + HOUR_PER_DAY - getTimeZoneOffset()
				/ SECOND_PER_HOUR)
				% HOUR_PER_DAY;
	}

	/**
	 * UTC时间 转当地时间(当天某时刻时间) 转本地时间的（通常出现在界面下）
	 *
	 * @param utcHour UTC时间
	 */
	public int hourUtc2Local(int utcHour) {
		return (utcHour + HOUR_PER_DAY + getTimeZoneOffset() / SECOND_PER_HOUR)
				% HOUR_PER_DAY;
	}

	/**
	 * 当地时间(周) 转UTC时间(周)（会将溢出的时间换成周的位元）
	 *
	 * @param localDaytime
	 * @param localWeek
	 */
	public int weekLocal2Utc(int localDaytime, int localWeek) {
		// The week value is a 7-bit day mask. Crossing midnight moves every set day by one bit
		// position.
		int utcDaytime = localDaytime
				- (getTimeZoneOffset() / SECOND_PER_MINUTE);
		// 后退一天
		if (utcDaytime < 0) {
			// UTC falls on the previous day, so the 7 bits rotate right and bit 0 wraps to bit 6.
			// For example, 0b0000001 becomes 0b1000000.
			return (localWeek & 0x7f) >> 1 | (localWeek & 0x1) << 6;
		}
		// 前进一天
		else if (utcDaytime >= MINUTE_PER_DAY) {
			// UTC falls on the next day, so the bits rotate left and bit 6 wraps to bit 0. For
			// example, 0b1000000 becomes 0b0000001.
			return (localWeek << 1) & 0x7f | (localWeek >> 6) & 0x1;
		}
		// 未发生周跳变，直接返回本地数据
		return (byte) localWeek;
	}

	/**
	 * UTC时间(周)转当地时间(周) (会将溢出的时间换成周的位元)
	 *
	 * @param utcDaytime
	 * @param utcWeek
	 */
	public int weekUtc2Local(int utcDaytime, int utcWeek) {
		// This uses the same rotation as weekLocal2Utc, with the offset added instead of
		// subtracted.
		int localDaytime = utcDaytime
				+ (getTimeZoneOffset() / SECOND_PER_MINUTE);
		// 后退一天
		if (localDaytime < 0) {
			return (utcWeek & 0x7f) >> 1 | (utcWeek & 0x1) << 6;
		}
		// 前进一天
		else if (localDaytime >= MINUTE_PER_DAY) {
			return (utcWeek << 1) & 0x7f | (utcWeek >> 6) & 0x1;
		}
		// 未发生周跳变，直接返回数据
		return (byte) utcWeek;
	}

	/**
	 * 获取某年某月的天数
	 *
	 * @param year  对应日期的"年"
	 * @param month 对应日期的"月", 无符号 , 1 - 12
	 */
	public int getMonthDays(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// The day is set to 1 so the current day of month cannot roll the date into the next
		// month, such as the 31st in a 30-day month. Month must be 1..12, and 2 in a leap year
		// gives 29.
		cal.set(year, month - 1, 1); // Calendar的月份从0开始，所以-1
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 *
	 * 获取系统设置的日历值
	 *
	 * @param type 取值类型
	 * @return
	 */
	public int getCalendarField(int type) {
		Calendar cal = Calendar.getInstance();
		return cal.get(type);
	}

	/**
	 * @param millis 要解析的毫秒时间戳
	 * @param type   取值类型
	 * @see Calendar
	 */
	public int getCalendarField(long millis, int type) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal.get(type);
	}

	/**
	 * @param seconds 秒
	 * @param type    取值类型
	 * @see Calendar
	 */
	public int getCalendarField(int seconds, int type) {
		// The value is widened to long before multiplying, so large second counts do not overflow
		// int.
		return getCalendarField((long) seconds * MINI_SECOND_PER_SECOND, type);
	}

	/**
	 * 获取当前系统时间,默认以yyyy-MM-dd HH:mm:ss 显示
	 *
	 * @return 返回一个String类型的时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public String getCurrentTime() {
		return getDefaultTime(new Date());
	}

	/**
	 * 获取当前系统时间,按指定pattern显示
	 *
	 * @param pattern 规则
	 * @return 返回一个String类型的时间，格式为自定义pattern
	 */
	public String getCurrentTime(String pattern) {
		return getFormatTime(pattern, new Date());
	}

	/**
	 * 获取指定时间(毫秒)
	 *
	 * @param millis 时间戳
	 * @return 返回一个String类型的时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public String getDefaultTime(long millis) {
		return getDefaultTime(new Date(millis));
	}

	/**
	 * 获取指定时间(秒)
	 *
	 * @param seconds 秒为单位的时间
	 * @return 返回一个String类型的时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public String getDefaultTime(int seconds) {
		return getDefaultTime((long) seconds * MINI_SECOND_PER_SECOND);
	}

	/**
	 * 获取指定时间,默认以yyyy-MM-dd HH:mm:ss 显示
	 *
	 * @param date 时间
	 * @return 返回一个String类型的时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public String getDefaultTime(Date date) {
		mDateFormat.applyPattern(FORMAT_DEF_TIME);
		return mDateFormat.format(date);
	}

	/**
	 * 获取指定时间,按指定pattern显示
	 *
	 * @param pattern 规则
	 * @param millis  时间戳
	 * @return 返回一个String类型的时间，格式为自定义pattern
	 */
	public String getFormatTime(String pattern, long millis) {
		return getFormatTime(pattern, new Date(millis));
	}

	/**
	 * 获取指定时间,按指定pattern显示
	 *
	 * @param pattern 规则，自定义
	 * @param date    时间
	 * @return 返回一个String类型的时间，格式为自定义pattern
	 */
	public String getFormatTime(String pattern, Date date) {
		mDateFormat.applyPattern(pattern);
		return mDateFormat.format(date);
	}

	/**
	 * 获取指定时间(秒为单位)
	 *
	 * @param pattern 规则，自定义
	 * @param seconds 秒为单位的时间
	 * @return 返回一个String类型的时间，格式为自定义pattern
	 */
	public String getFormatTime(String pattern, int seconds) {
		return getFormatTime(pattern, (long) seconds * MINI_SECOND_PER_SECOND);
	}

	/**
	 * 根据时、分组成的时间
	 *
	 * @param hourOfDay 当前小时
	 * @param minute    当前分钟
	 * @return 形如 12:00
	 */
	public String getFormatTime(int hourOfDay, int minute) {
		// Out-of-range input yields an empty string rather than an error.
		if (hourOfDay < 0 || hourOfDay >= HOUR_PER_DAY || minute < 0 || minute >= MINUTE_PER_HOUR) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		if (hourOfDay < THRESHOLD_FORMAT_TIME) {
			builder.append("0");
		}
		builder.append(hourOfDay).append(":");
		if (minute < THRESHOLD_FORMAT_TIME) {
			builder.append("0");
		}
		builder.append(minute);
		return builder.toString();
	}

	/**
	 * 根据分钟数获取格式化时间字符串
	 *
	 * @param minutes 从0点开始计算的分钟数
	 * @return 格式化后的时间 `HH:mm` 形式, 超出`00:00`~`23:59`范围则返回空字符串
	 */
	public String getFormatTime(int minutes) {
		// Negative counts, or counts of a day or more, fall outside 00:00-23:59 and give "". For
		// example, 1440 makes hour 24, and -30 makes minute -30.
		int hour = minutes / MINUTE_PER_HOUR;
		minutes %= MINUTE_PER_HOUR;
		return getFormatTime(hour, minutes);
	}

	/**
	 * 格式化两个时间点
	 *
	 * @param firstMinute  第一个时间点, 单位分钟
	 * @param secondMinute 第二个时间点, 单位分钟
	 * @param rule         规则字符串
	 * @return 格式化后的时间字符串, 时间点超出范围时对应部分为空字符串
	 */
	public String getFormatTime(int firstMinute, int secondMinute, String rule) {
		return getFormatTime(firstMinute) + rule + getFormatTime(secondMinute);
	}

	/**
	 * 将指定格式的时间字符串转换成时间戳
	 *
	 * @param pattern 时间规则
	 * @param time    时间字符串
	 * @return 时间戳，出现异常则返回0
	 */
	public int getFormatTime(String pattern, String time) {
		int timestamp = 0;
		mDateFormat.applyPattern(pattern);
		try {
			// The string is parsed in the default time zone. A parse failure returns 0.
			Date date = mDateFormat.parse(time);
			timestamp = (int) (date.getTime() / MINI_SECOND_PER_SECOND);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * 获取当前系统 时——自定义制式
	 *
	 * @param is24Hour 是否是24小时制
	 */
	public byte getCurrentHour(boolean is24Hour) {
		Calendar ca = Calendar.getInstance();
		// Calendar.HOUR runs 0..11, so noon and midnight both give 0.
		return (byte) (is24Hour ? ca.get(Calendar.HOUR_OF_DAY) : ca.get(Calendar.HOUR));
	}

	/**
	 * 获取当前系统 分
	 */
	public byte getCurrentMinute() {
		Calendar ca = Calendar.getInstance();
		return (byte) ca.get(Calendar.MINUTE);
	}

	/**
	 * 根据秒数格式化输出
	 *
	 * @param second 需要格式化的时间
	 * @param hasHH  0小时是否显示 ,true 显示，false 不显示
	 * @return 格式化后的字符串，如：05:12:00 ， 12:00
	 */
	public String formatSeconds(int second, boolean hasHH) {
		DecimalFormat df = new DecimalFormat("00");
		StringBuilder sb = new StringBuilder();
		// Hours are not capped at 24. 3725 gives "01:02:05", and 125 with hasHH false gives
		// "02:05".
		int hh = second / SECOND_PER_HOUR;
		int mm = second % SECOND_PER_HOUR / SECOND_PER_MINUTE;
		int ss = second % SECOND_PER_MINUTE;
		if (hh > 0 || hasHH) {
			sb.append(df.format(hh)).append(":");
		}
		sb.append(df.format(mm)).append(":");
		sb.append(df.format(ss));
		return sb.toString();
	}

	/**
	 * 将从0点开始的分钟偏移数转换成时间
	 *
	 * @param diff 从00:00开始的时间偏移
	 * @return 格式化后的时间, 如00:00
	 */
	public String formatMinuteFromZero(int diff) {
		Calendar calendar = Calendar.getInstance();
		// Seconds are left unchanged, since the HH:mm pattern ignores them. Calendar.add carries
		// across days, so 1500 gives "01:00" and -30 gives "23:30".
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.add(Calendar.MINUTE, diff);
		mDateFormat.applyPattern(FORMAT_DEF_TIME_HM);
		return mDateFormat.format(calendar.getTime());
	}

	/**
	 * 比较时间是否在同一天
	 *
	 * @param time1 时间戳1
	 * @param time2 时间戳2
	 * @return 是同一天返回true , 不在同一天返回false
	 */
	public boolean checkSameDay(int time1, int time2) {
		// Both timestamps are compared as calendar dates in the default time zone. Two instants on
		// the same UTC day can therefore differ here.
		mDateFormat.applyPattern(FORMAT_DEF_DATE);
		String t1 = mDateFormat.format(new Date((long) time1 * MINI_SECOND_PER_SECOND));
		String t2 = mDateFormat.format(new Date((long) time2 * MINI_SECOND_PER_SECOND));
		return SysUtils.Text.equals(t1, t2);
	}


	/*
	 * SNTP client以固定的格式向指定服务器的123端口发送请求报文
	 * Server收到SNTP client的请求包后，依照固定的格式以UDP报文形式发送响应消息。
	 * 报文的字节大小固定为48个(0-47).
	 * 第一个byte是LI-VN-MODE.li:2个bit ,vn:3bit ,mode:3bit.
	 * 客户端发起一次同步请求时 ,LI=0，VN=3，Mode=3
	 * 所以第一个byte = (0&0X03)<<6  | (3 & 0X07)<<3 | (3 & 0X07);  = 27
	 */

	/**
	 * 默认的NTP服务器
	 **/
	private static final String DEF_TIME_NTP_HOST = "cn.pool.ntp.org";

	/**
	 * 规定 1970年1月1日的时间戳为4字节整数0。 单位：秒
	 * 但是NTP时间戳是从1900年开始的，所以这里需要偏移70年,
	 **/
	private static final long OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L;

	private static final int NTP_PORT = 123;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;

	/**
	 * 默认超时时间 单位毫秒
	 **/
	private static final int DEF_TIME_NTP_TIMEOUT = 2000;

	private static final int NTP_PACKET_SIZE = 48;

	private static final int TRANSMIT_TIME_OFFSET = 40;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int ORIGINATE_TIME_OFFSET = 24;

	private static final String THREAD_NAME_SNTP = "Thread_SNTP";

	public interface CallBack {
		void onNtpTime(boolean success, long nettime);
	}

	/**
	 * 异步请求NTP服务器对时
	 *
	 * @param host     host
	 * @param timeout  超时时间
	 * @param callBack 回调
	 */
	public boolean requestNtpTime(final String host,
								  final int timeout, @NonNull final CallBack callBack) {
		// An empty host or a non-positive timeout schedules nothing. In that case false is
		// returned and the callback never runs.
		if (TextUtils.isEmpty(host) || timeout <= 0) {
			return false;
		}
		return ThreadManager.getInstance().execute(new BaseThread(THREAD_NAME_SNTP) {
			@Override
			protected void doException(Throwable e) {
				super.doException(e);
				// On failure, the callback reports the local clock instead of a network time.
				callBack.onNtpTime(false, System.currentTimeMillis());
			}

			@Override
			public void doTask() throws Exception {
				long nttime = TimeUtil.this.requestNtpTime(host, timeout);
				// The callback runs on the worker thread. Any result of 0 or less counts as
				// failure.
				callBack.onNtpTime(nttime > 0, nttime);
			}
		});
	}

	/**
	 * 异步请求NTP服务器对时
	 *
	 * @param callBack 回调
	 */
	public boolean requestNtpTime(@NonNull final CallBack callBack) {
		return ThreadManager.getInstance().execute(new BaseThread(THREAD_NAME_SNTP) {
			@Override
			protected void doException(Throwable e) {
				super.doException(e);
				callBack.onNtpTime(false, System.currentTimeMillis());
			}

			@Override
			public void doTask() throws Exception {
				long nttime = TimeUtil.this.requestNtpTime();
				callBack.onNtpTime(nttime > 0, nttime);
			}
		});
	}

	/**
	 * 从网络标准时间服务器上获取时间戳
	 * 注意：时间戳单位：毫秒，时间戳代表：自1970年1月1日零点零分以来的毫秒数 即 GMT+0
	 *
	 * @return 若返回0，表示没有获取到时间
	 */
	public long requestNtpTime() {
		return requestNtpTime(DEF_TIME_NTP_HOST, DEF_TIME_NTP_TIMEOUT);
	}

	/**
	 * 从网络标准时间服务器上获取时间戳
	 * 注意：时间戳单位：毫秒，时间戳代表：自1970年1月1日零点零分以来的毫秒数 即 GMT+0
	 *
	 * @return 若返回0，表示没有获取到时间
	 */
	public long requestNtpTime(String timeServer, int timeout) {
		long returnTime = 0;
		long originateTime;
		long receiveTime;
		long transmitTime;
		long destinationTime;
		byte[] buffer = new byte[NTP_PACKET_SIZE];
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(timeServer);
			DatagramPacket requestPacket = new DatagramPacket(
					buffer, buffer.length, address, NTP_PORT);

			// 首字节为 0x1B
			byte mode = (NTP_MODE_CLIENT);
			byte version = (NTP_VERSION & 0x07) << 3;
			// 表示闰年信息（LIA: Leap Indicator）；版本号（VN: Version Number）；模式（Mode，这里取值为 3）；
			byte leapIndicator = (0 & 0x03) << 6;
			// li,vn,mode填充至首字节中(其中VN设置为 3）；
			buffer[0] = (byte) (leapIndicator | version | mode);
			// The client send time goes into the transmit field. The server copies it back into
			// the originate field, which is read later at ORIGINATE_TIME_OFFSET.
			originateTime = System.currentTimeMillis();
			// send current time to server
			long millis = System.nanoTime() / 1000000;
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, originateTime);
			socket.send(requestPacket);
			// The response overwrites the request buffer in place.
			DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
			socket.receive(responsePacket);
			// Arrival time comes from the monotonic nanoTime delta, so a wall-clock change during
			// the round trip does not skew it.
			destinationTime = originateTime + System.nanoTime() / 1000000 - millis;
			socket.close();
			originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// Clock offset is ((T2 - T1) + (T3 - T4)) / 2. Adding it to the arrival time estimates
			// the server time at that moment.
			long localClockOffset = ((receiveTime - originateTime)
					+ (transmitTime - destinationTime)) / 2;// 本地时钟偏移 ；
			returnTime = destinationTime + localClockOffset;
			return returnTime;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// This is reached only on failure, including a receive timeout, so 0 means no time was
		// obtained.
		return returnTime;
	}

	/**
	 * 读时戳
	 *
	 * @param buffer
	 * @param offset
	 * @return
	 */
	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);

		// The 32-bit fraction is a share of 2^32, so 0x80000000 becomes 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	/**
	 * 读取32位无符号整数
	 *
	 * @param buffer
	 * @param position
	 * @return
	 */
	private long read32(byte[] buffer, int position) {
		int b0 = buffer[position];
		int b1 = buffer[position + 1];
		int b2 = buffer[position + 2];
		int b3 = buffer[position + 3];

		// convert signed bytes to unsigned values
		int i0 = ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0);
		int i1 = ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1);
		int i2 = ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2);
		int i3 = ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);

		return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
	}

	/**
	 * 写时戳
	 *
	 * @param buffer
	 * @param offset
	 * @param time
	 */
	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;

		// NTP counts seconds from 1900. 70 years of 365 days plus 17 leap days is 25567 days, or
		// 2208988800 s.
		seconds += OFFSET_1900_TO_1970;

		// write seconds in big endian format
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);

		// Milliseconds are stored as a share of 2^32, so 500 ms gives 0x80000000.
		long fraction = (milliseconds * 0x100000000L) / 1000L;

		// write fraction in big endian format
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		// low order bits should be random data
		buffer[offset] = (byte) (Math.random() * 255.0);
	}
}
