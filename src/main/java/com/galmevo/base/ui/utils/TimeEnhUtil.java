/*
 * Builds the strings a time UI needs: lists of hours, minutes, seconds, days, months, years and
 * stepped numbers, relative labels for timestamps in seconds, week-mask labels and duration text.
 * The list builders share getFormatNumber for optional zero padding; the start/end/offset variants
 * collect values in a HashSet to drop repeats and then sort them with mIntNumComparator. Date
 * labels compare the timestamp with local midnights taken from Calendar, and every localized word
 * comes from ThemeManager string resources. Instances come only from newInstance, and the
 * comparator is the only field, so calls share no changing state.
 */
package com.galmevo.base.ui.utils;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class TimeEnhUtil {

    /**
     * Week values are seven-bit masks, bit 0 Sunday through bit 6 Saturday; 62 is binary 0111110,
     * so Monday to Friday, and 65 is binary 1000001, so Sunday and Saturday.
     */
    public static final byte WEEK_NONE = 0;
    public static final byte WEEK_WORK = 62;
    public static final byte WEEK_END = 65;

    /**
     * Masks incoming week values so that bits above bit 6 are ignored; it also equals the
     * every-day mask that getShortWeek and getLongWeek test for.
     */
    private final static byte WEEK_VALUE = 0x7f;
    private final static byte WEEK_INDEX_SUN = 0;
    private final static byte WEEK_INDEX_MON = 1;
    private final static byte WEEK_INDEX_TUE = 2;
    private final static byte WEEK_INDEX_WED = 3;
    private final static byte WEEK_INDEX_THU = 4;
    private final static byte WEEK_INDEX_FIR = 5;
    private final static byte WEEK_INDEX_SAT = 6;

    /**
     * The constructor is private, so this package-private factory is the only way to get an
     * instance.
     */
    static TimeEnhUtil newInstance(){
        return new TimeEnhUtil();
    }

    private TimeEnhUtil() {
    }


    /**
     * Orders strings by the int each one yields through SysUtils.Format.formatInt, not by string
     * order. The range methods need it because their HashSet gives no order.
     */
    private Comparator<String> mIntNumComparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            return SysUtils.Format.formatInt(lhs) - SysUtils.Format.formatInt(rhs);
        }
    };
    
    /**
    * 获取24小时的集合数据
    * 
    * @param pad true 小于10前面补0，否则不补0
    * @return 时间字符串集合数据
    */
    public List<String> getHours(boolean pad) {
        List<String> values = new ArrayList<String>(24);
        for (int i = 0; i < 24; i++) {
            values.add(getFormatNumber(i, pad));
        }
        return values;
    }
    
    /**
    * 获取60分钟的集合数据
    * 
    * @param pad true 小于10前面补0，否则不补0
    * @return 时间字符串集合数据
    */
    public List<String> getMinutes(boolean pad) {
        List<String> values = new ArrayList<String>(60);
        for (int i = 0; i < 60; i++) {
            values.add(getFormatNumber(i, pad));
        }
        return values;
    }
    
    /**
     * 获取一年中12 个月
     * @param pad true 小于10前面补0，否则不补充0
     * */
    public List<String> getMonths(boolean pad) {
        List<String> values = new ArrayList<String>(12);
        for (int i = 0; i < 12; i++) {
            // The loop runs 0 to 11 but stores i + 1, so months are 1 to 12 here, while
            // getShortMonth and getLongMonth take 0 to 11.
            values.add(getFormatNumber(i + 1, pad));
        }
        return values;
    }

    /**
     * 获取指定年份的集合
     * @param start 起始年份
     * @param end 结束年份
     * @param format 日期格式
     * @return 返回年份集合
     * */
    public List<String> getYears(int start, int end, String format) {
        List<String> values = new ArrayList<String>();
        // Both ends are included, so start 2020 and end 2022 give three entries; if start is
        // greater than end the list is empty.
        for (int i = start; i <= end; i++) {
            values.add(SysUtils.Text.format(format, i));
        }
        return values;
    }

    /**
     * 根据年月获取月份天数
     * @param year 年份
     * @param month 月份值
     * @param format 日期格式 例如 日为 %d
     * @return 返回对应月份对应年份天数
     * */
    public List<String> getDays(int year, int month, String format) {
        List<String> values = new ArrayList<String>();
        // Clamps the month with limitValue to the range 1 to 12 so the index set below stays a
        // valid Calendar month.
        month = BsLogicUtils.Business.limitValue(1, 12, month).intValue(); //对月份做处理

        Calendar c = Calendar.getInstance();
        // clear() drops the current date and time fields, so only the year and month set next
        // decide the month that getActualMaximum measures.
        c.clear();
        c.set(Calendar.YEAR, year);
        // Calendar months count from 0, hence month - 1.
        c.set(Calendar.MONTH, month-1);
        //计算对应月份对应天数
        int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // day comes from getActualMaximum, so a leap-year February gives 1 to 29 and April gives 1
        // to 30, each passed through the caller's format.
        for (int i = 1; i <= day; i++) values.add(SysUtils.Text.format(format, i));
        return values;
    }

    /**
     * 根据传入的起始时间和结束时间，以及步长自动生成小时集合数据
     * <p>
     * 小于3600的步长会被设定为 3600
     * @param start  起始时间
     * @param end 结束时间
     * @param offset  步长
     * @param pad true 小于10前面补0，否则不补0
     * @return  时间字符串集合数据
     * @see #getHours(boolean)
     */
    public List<String> getHours(int start, int end, int offset, boolean pad) {
        Set<String> values = new HashSet<String>();
        //步长限制
        offset = offset < 3600 ? 3600 : offset;
        for (int i = start; i <= end; i += offset) {
            // Integer division keeps only whole hours, and the set drops hours reached more than
            // once.
            values.add(getFormatNumber(i / 3600, pad));
            //已经到24 小时直接跳出循环
            if(values.size() == 24) break;
        }

        // The set is copied to a list so it can be sorted into rising numeric order.
        List<String> retList = new ArrayList<>(values);
        //排序按照递增
        Collections.sort(retList, mIntNumComparator);

        return retList;
    }


    public List<String> getMinutes(int start, int end, int offset, boolean pad) {
        Set<String> values = new HashSet<String>();
        //步长限制
        offset = offset < 60 ? 60 : offset;
        for (int i = start; i <= end; i += offset) {
            // i % 3600 / 60 gives the minute within its hour, so 3660 seconds gives 1 and 7260
            // also gives 1, which the set keeps once.
            values.add(getFormatNumber(i % 3600 / 60, pad));
            //已经到60 分钟直接跳出循环
            if(values.size() == 60) break;
        }

        List<String> retList = new ArrayList<>(values);
        //排序按照递增
        Collections.sort(retList, mIntNumComparator);
        return retList;
    }
    
    public List<String> getSeconds(boolean pad) {
        List<String> arrayList = new ArrayList<String>(60);
        for (int i = 0; i < 60; i++) {
            arrayList.add(getFormatNumber(i, pad));
        }
        return arrayList;
    }
    
    public List<String> getSeconds(int start, int end, int offset, boolean pad) {
      Set<String> values = new HashSet<String>();

        // A zero or negative step becomes 1 so the loop always moves forward.
        offset = offset <= 0 ? 1 : offset;
        for (int i = start; i <= end; i += offset) {
            // i % 60 is the second within its minute; the loop stops early once all 60 distinct
            // values are present.
            values.add(getFormatNumber(i % 60, pad));
            if(values.size() == 60) break;
        }
      List<String> retList = new ArrayList<>(values);
      //排序按照递增
      Collections.sort(retList, mIntNumComparator);

      return retList;
   }
    
    public List<String> getNumbers(float start, float end, float offset, String format) {
        List<String> arrayList = new LinkedList<String>();
        // A zero step would never advance start, so it becomes 1.
        if (offset == 0) offset = 1;

        // do-while adds start before the first check, so a start greater than end still returns
        // one entry. Example: start 1, end 2, offset 0.5 gives 1, 1.5 and 2 in the caller's
        // format.
        do {
            String formatstring = SysUtils.Format.formatFloat(format, start);
            arrayList.add(formatstring);
            start = start + offset;

            // 已经到达范围的限制
        } while (start <= end);
        
        return arrayList;
    }
    
    /**
     * 获取指定当天时间内的最小和最大时间
     * @param second 当天的时间的要获取时间范围的指定时间戳
     * @return 一个两个值的int 数组,第一个元素为当天最小值，第二个元素为当天最大值
     * **/
    public int[] getDayMinMax(int second) {
        int[] result = new int[2];

        //开始从日历选取
        Calendar c = Calendar.getInstance();
        // 1000L makes the multiply a long one, so seconds past the int millisecond range do not
        // overflow.
        c.setTimeInMillis(second * 1000L);

        //获取开始时间
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds stay 0 from the whole-second input, so this is that local day's 00:00:00 in
        // seconds.
        result[0] = (int) (c.getTimeInMillis() / 1000);

        //获取结束时间
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Reuses the same calendar day for 23:59:59, so on a day with no clock change result[1] is
        // result[0] + 86399.
        result[1] = (int) (c.getTimeInMillis() / 1000);

        return result;
    }
    
    private String getFormatNumber(int number, boolean pad) {
        // Pads only when asked and the value is below 10, so 7 becomes 07 and 12 stays 12.
        return pad && number < 10 ? "0" + number : String.valueOf(number);
    }
    
    /**
     * 获取缩写的表述方式
     * <p>
     * 今天的时间将被转化为 ：今天 时分
     * <p>
     * 昨天的时间将被转化为 : 昨天 时分
     * <p>
     * 其余时间将被转化为 ：2012-12-03 时分
     * */
    public String getShortDate(int dateSecond) {
        StringBuilder sb = new StringBuilder();
        //时间部分设定为 0 对比是否今天
        Calendar c = Calendar.getInstance();
        // Zeroing hour, minute and second gives today's local midnight; the leftover milliseconds
        // are cut off by the division into seconds.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        
        //此处获取的是秒数
        long nowtime = c.getTimeInMillis() / 1000;
        //说明是当天
        if (dateSecond >= nowtime) {
            // Any time at or after today's midnight, future times included, gets the today label.
            sb.append(ThemeManager.getString(R.string.fmwk_time_day_today));
        } else {
            //昨天
            c.add(Calendar.DATE, -1);
            // add moves the same calendar back one day, so this compares with yesterday's midnight
            // only for times before today.
            nowtime = c.getTimeInMillis() / 1000;
            //判断是否是昨天
            if (dateSecond >= nowtime) {
                sb.append(ThemeManager.getString(R.string.fmwk_time_day_yesterday));
            } else {
                // Times before yesterday's midnight show the full date.
                sb.append(SysUtils.Time.getFormatTime("yyyy-MM-dd", dateSecond));
            }
        }
        
        // The time of day is appended after whichever day text was chosen, separated by two
        // spaces.
        if (sb.length() > 0) {
            sb.append(SysUtils.Time.getFormatTime("  HH:mm", dateSecond));
        }
        
        return sb.toString();
    }

    /**
     * 获取长描述方式
     * <p>
     * 今天的时间将被转化为 ：时分
     * <p>
     * 昨天的时间将被转化为 : 昨天
     * <p>
     * 前天的时间将被转化为 : 前天
     * <p>
     * 其余时间将被转化为 ：月日
     * @param dateSecond 当前时间点
     * @return 返回长描述
     * */
    @SuppressWarnings("static-access")
    public String getLongDate(int dateSecond) {
        String result;
        //时间部分设定为 0 对比是否今天
        Calendar c = Calendar.getInstance();
        // Same midnight logic as getShortDate, but each branch yields a single text and no time of
        // day is appended except for today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        
        //此处获取的是秒数
        long nowtime = c.getTimeInMillis() / 1000;
        //说明是当天
        if (dateSecond >= nowtime) {
            // Today returns only hours and minutes, without a day label.
            return SysUtils.Time.getFormatTime("HH:mm", dateSecond);
        } else {
            //昨天
            c.add(Calendar.DATE, -1);
            nowtime = c.getTimeInMillis() / 1000;
            //判断是否是昨天
            if (dateSecond >= nowtime) {
                result = ThemeManager.getString(R.string.fmwk_time_day_yesterday);
            } else {
                //前天
                c.add(c.DATE, -1);
                // After the second add, this is the midnight two days back, used for the
                // day-before label.
                nowtime = c.getTimeInMillis() / 1000;

                if (dateSecond >= nowtime) {
                    result = ThemeManager.getString(R.string.fmwk_time_day_before);
                }else{
                    // Times more than two days back show month and day only.
                    result = SysUtils.Time.getFormatTime("MM-dd", dateSecond);
                }
            }
        }
        return result;
    }

    /**
     * 获取短星期缩写描述
     * @param week 星期位值，bit0 周日，bit1 周一，bit2 周二，bit3 周三，bit4 周四，bit5 周五，bit6 周六
     * @return 返回对应缩写的星期描述，例如 一，二，三，四，
     * */
    public String getShortWeek(int week){
        StringBuilder sb = new StringBuilder();
        // After masking, the four named patterns are checked first; any other mask builds a list
        // of days after a prefix string.
        week = week & WEEK_VALUE;
        if(week == WEEK_NONE){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_no_day));
        }else if(week == WEEK_VALUE){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_every_day));
        }else if(week == WEEK_WORK){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_workday));
        }else if(week == WEEK_END){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_weekend));
        }else{
            // The prefix is appended before the day names, so the output starts with it.
            sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week));
            String sundayString = "";
            // weekToArray returns indexes in rising order, 0 for Sunday first.
            int[] weekArrays = weekToArray(week);
            for (int i = 0; i < weekArrays.length; i++) {
                switch (weekArrays[i]) {
                    case WEEK_INDEX_SUN:
                        // Sunday is held back and appended after Saturday, so mask 3 (Sunday and
                        // Monday) lists Monday then Sunday.
                        sundayString = ThemeManager.getString(R.string.fmwk_timer_short_week_sun);
                        break;
                    case WEEK_INDEX_MON:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week_mon));
                        break;
                    case WEEK_INDEX_TUE:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week_tues));
                        break;
                    case WEEK_INDEX_WED:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week_wed));
                        break;
                    case WEEK_INDEX_THU:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week_thur));
                        break;
                    case WEEK_INDEX_FIR:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week_fri));
                    break;
                    case WEEK_INDEX_SAT:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_short_week_sat));
                        break;
                    default:
                        break;

                }
            }
            sb.append(sundayString);
            // Removes the last character of the joined text, the separator after the last day if
            // each day string ends with one. A mask reaching this branch has at least one day set,
            // so the text is not empty.
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * 获取指定value 值对应的完整的星期
     * @param week 星期位值，bit0 周日，bit1 周一，bit2 周二，bit3 周三，bit4 周四，bit5 周五，bit6 周六
     * @return 返回对应完整的星期描述，例如  星期一， 星期二，  星期三
     * */
    public String getLongWeek(int week){
        StringBuilder sb = new StringBuilder();
        // Same flow as getShortWeek with the long day strings and no prefix.
        week = week & WEEK_VALUE;
        if(week == WEEK_NONE){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_no_day));
        }else if(week == WEEK_VALUE){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_every_day));
        }else if(week == WEEK_WORK){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_workday));
        }else if(week == WEEK_END){
            sb.append(ThemeManager.getString(R.string.fmwk_timer_week_weekend));
        }else{

            // Sunday is again put last, after Monday to Saturday.
            String sundayString = "";
            int[] weekArrays = weekToArray(week);
            for (int i = 0; i < weekArrays.length; i++) {
                switch (weekArrays[i]) {
                    case WEEK_INDEX_SUN:
                        sundayString = ThemeManager.getString(R.string.fmwk_timer_week_sun);
                        break;
                    case WEEK_INDEX_MON:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_week_mon));
                        break;
                    case WEEK_INDEX_TUE:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_week_tues));
                        break;
                    case WEEK_INDEX_WED:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_week_wed));
                        break;
                    case WEEK_INDEX_THU:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_week_thur));
                        break;
                    case WEEK_INDEX_FIR:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_week_fri));
                        break;
                    case WEEK_INDEX_SAT:
                        sb.append(ThemeManager.getString(R.string.fmwk_timer_week_sat));
                        break;
                    default:
                        break;

                }
            }
            sb.append(sundayString);
            // Drops the final character, as getShortWeek does.
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }





    /**
     * 解析星期值,转化为对应的数字
     * @param value 要解析的星期值
     * @return 转化后的数组,从星期日到星期六 依次从 0 到 6
     * */
    private int[] weekToArray(int value){

        // Sized for the most days a seven-bit value can hold, then trimmed to the count found.
        int[] temp = new int[7];

        int index = 0;
        for (int i = 0; i < 7; i++) {
            // Shift binds tighter than &, so this tests bit i; value 65 gives [0, 6].
            if ((value & 0x1 << i) != 0) {
                temp[index++] = i;
            }
        }

        int[] result = new int[index];

        // Copies only the filled part, so an input with no low seven bits set gives an empty
        // array.
        System.arraycopy(temp, 0, result, 0, result.length);

        return  result;
    }
    
    /**
     * 
     * 将长度为分钟的值转化为特定格式的描述
     * <p>
     * 最小精度为 min
     * <p>
     * 例如:20分钟 则转化为 20min 1小时则转化为1hour 1天10小时则转化为 1day10hour
     * 
     * @param time 时间值
     * @param needDay true 需要显示天数，false不需要
     * @return 描述数据
     * */
    public String durationFormatMinute(int time, boolean needDay) {
        StringBuilder sb = new StringBuilder();
        // Zero gets an explicit 0 plus the minute text; any other value prints only its parts that
        // are not zero, and a negative value yields an empty string.
        if (time == 0)
            sb.append(time).append(ThemeManager.getString(R.string.fmwk_timeformat_min));
        else {
            // time is minutes, so hour holds whole hours and min the rest. Example: 2040 gives 34
            // hours and 0 minutes.
            int hour = time / 60, min = time % 60;
            if (needDay) {
                // With needDay, 34 hours becomes 1 day and 10 hours, and the 0 minutes are left
                // out; without it the text shows 34 hours.
                int day = hour / 24;
                if (day > 1) {
                    sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_day));
                    hour %= 24;
                } else if (day == 1) {
                    sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_days));
                    hour %= 24;
                }
            }

            // Each count picks one resource string when it is exactly 1 and another when it is
            // larger.
            if (hour > 1) {
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hour));
            } else if (hour == 1) {
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hours));
            }

            if (min > 1) {
                sb.append(min).append(ThemeManager.getString(R.string.fmwk_timeformat_min));
            } else if (min == 1) {
                sb.append(min).append(ThemeManager.getString(R.string.fmwk_timeformat_mins));
            }
            
        }
        return sb.toString();
    }

    /**
     * 
     * 将长度为秒的值转化为特定格式的描述
     * <p>
     * 最小精度为秒
     * <p>
     * @param time 时间值
     * @return 描述数据
     * */
    public String durationFormatSecond(int time) {
        StringBuilder sb = new StringBuilder();
        if (time == 0)
            sb.append(time).append(ThemeManager.getString(R.string.fmwk_timeformat_second));
        else {
            int day, hour, min, second;
            // 1 day = 60 * 60 * 24 secondes 
            day = time / 86400;
            // The input is split into days, hours, minutes and seconds with / and %. Example:
            // 90061 is 1 day (86400), then 3661 left gives 1 hour, 61 left gives 1 minute and 1
            // second.
            time = time % 86400;
            // 1小时 = 60 * 60 secondes
            hour = time / 3600;
            time = time % 3600;
            min = time / 60;
            time = time % 60;
            second = time;

            // Parts equal to zero print nothing, so 3600 gives only the hour part.
            if (day > 1) {
                sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_days));
            } else if (day == 1) {
                sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_day));
            }
            if (hour > 1) {
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hours));
            } else if (hour == 1) {
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hour));
            }
            if (min > 1) {
                sb.append(min).append(ThemeManager.getString(R.string.fmwk_timeformat_mins));
            } else if (min == 1) {
                sb.append(min).append(ThemeManager.getString(R.string.fmwk_timeformat_min));
            }
            if (second > 1) {
                sb.append(second).append(ThemeManager.getString(R.string.fmwk_timeformat_seconds));
            } else if (second == 1) {
                sb.append(second).append(ThemeManager.getString(R.string.fmwk_timeformat_second));
            }
        }
        return sb.toString();
    }


    /**
     * 返回指定天数向后偏移得到day是周几的描述值
     * @param nextDay 天数偏移  0 表示当天 负数表示向前偏移天数
     * 正数表示向后偏移天数
     * @return  返回指定偏移天数对应的描述
     * */
    @SuppressWarnings("static-access")
    public String getWeekNextDay(int nextDay){
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls across month and year ends, and a negative nextDay moves
        // back; the constant is reached through the instance, hence the warning suppression.
        calendar.add(calendar.DAY_OF_MONTH, nextDay);
        return getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 获取天对应星期的描述值
     * @param day Calendar.DAY_OF_WEEK 的值，1 周日，2 周一，3 周二，4 周三，5 周四，6 周五，7 周六
     * @return 返回对应天的星期描述，例如  周一， 周二， 周三
     * */
    public String getWeekDay(int day){
        String result = "";
        // Takes the Calendar DAY_OF_WEEK values 1 to 7; any other value returns an empty string.
        switch (day) {
            case Calendar.SUNDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_sun1);
                break;
            case Calendar.MONDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_mon1);
                break;
            case Calendar.TUESDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_tues1);
                break;
            case Calendar.WEDNESDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_wed1);
                break;
            case Calendar.THURSDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_thur1);
                break;
            case Calendar.FRIDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_fri1);
                break;
            case Calendar.SATURDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_sat1);
                break;
            default:
                break;

        }
        return result;
    }
    
    /**
     * 短格式显示
     * @param month 有效值从0到11
     * @return 月份的缩写名字
     */
    public String getShortMonth(int month) {
        // Out-of-range months return an empty string, with no exception.
        if (month >= 0 && month < 12) {
            // All twelve resource strings are looked up on every call, not cached.
            String[] monthNames = new String[] {
                    ThemeManager.getString(R.string.fmwk_month_short_jan),
                    ThemeManager.getString(R.string.fmwk_month_short_feb),
                    ThemeManager.getString(R.string.fmwk_month_short_mar),
                    ThemeManager.getString(R.string.fmwk_month_short_apr),
                    ThemeManager.getString(R.string.fmwk_month_short_may),
                    ThemeManager.getString(R.string.fmwk_month_short_jun),
                    ThemeManager.getString(R.string.fmwk_month_short_jul),
                    ThemeManager.getString(R.string.fmwk_month_short_aug),
                    ThemeManager.getString(R.string.fmwk_month_short_sept),
                    ThemeManager.getString(R.string.fmwk_month_short_oct),
                    ThemeManager.getString(R.string.fmwk_month_short_nov),
                    ThemeManager.getString(R.string.fmwk_month_short_dec) };
            return monthNames[month];
        }
        return "";
    }
    
    /**
     * 长格式显示
     * @param month 有效值从0到11
     * @return 月份的全称名字
     */
    public String getLongMonth(int month) {
        // Same 0-based range and empty-string fallback as getShortMonth, with the full month
        // names.
        if (month >= 0 && month < 12) {
            String[] monthNames = new String[] {
                    ThemeManager.getString(R.string.fmwk_month_long_jan),
                    ThemeManager.getString(R.string.fmwk_month_long_feb),
                    ThemeManager.getString(R.string.fmwk_month_long_mar),
                    ThemeManager.getString(R.string.fmwk_month_long_apr),
                    ThemeManager.getString(R.string.fmwk_month_long_may),
                    ThemeManager.getString(R.string.fmwk_month_long_jun),
                    ThemeManager.getString(R.string.fmwk_month_long_jul),
                    ThemeManager.getString(R.string.fmwk_month_long_aug),
                    ThemeManager.getString(R.string.fmwk_month_long_sept),
                    ThemeManager.getString(R.string.fmwk_month_long_oct),
                    ThemeManager.getString(R.string.fmwk_month_long_nov),
                    ThemeManager.getString(R.string.fmwk_month_long_dec) };
            return monthNames[month];
        }
        return "";
    }

    /**
     * 获取天对应星期的描述值
     * @param day Calendar.DAY_OF_WEEK 的值，1 周日，2 周一，3 周二，4 周三，5 周四，6 周五，7 周六
     * @return 返回对应天的星期描述，例如  星期一， 星期二， 星期三
     * */
    public String getWeekFullDay(int day) {
        String result = "";
        // Same switch as getWeekDay, using the full-name resources; values outside 1 to 7 give an
        // empty string.
        switch (day) {
            case Calendar.SUNDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_sun2);
                break;
            case Calendar.MONDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_mon2);
                break;
            case Calendar.TUESDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_tues2);
                break;
            case Calendar.WEDNESDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_wed2);
                break;
            case Calendar.THURSDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_thur2);
                break;
            case Calendar.FRIDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_fri2);
                break;
            case Calendar.SATURDAY:
                result = ThemeManager.getString(R.string.fmwk_timer_week_sat2);
                break;
            default:
                break;

        }
        return result;
    }
}
