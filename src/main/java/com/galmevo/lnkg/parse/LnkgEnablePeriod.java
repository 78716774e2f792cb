/*
 * Stores a rule's enable period as UTC start and end minutes of the day plus a UTC weekday
 * bitmask, and records whether it came in V1 ('set_value') or V2 ('period' with 'week') form. The
 * version decides which getters return data, so fastjson writes back only the keys of the form
 * that was read or set. Local-time getters and setters convert through SysUtils.Time, and the week
 * conversion depends on the start minute.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * <p>规则生效时间</p>
 *
 * 可以表现为 "enable_period":{ "set_value":[ 0, 1439 ] }, 这种方式的json数据, 是V1版本<br>
 * 可以表现为 "enable_period":{ "period":[ 420, 1020 ], "week":30 }, 这种方式的json数据, 是V2版本<br>
 * "enable_period_v2":[{ "period":[ 420, 1020 ], "week":30 }]<br>
 */
public class LnkgEnablePeriod implements Serializable {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    /** 相当于V1版本 */
    static final int VERSION_1 = 1;
    /** 相当于V2版本 */
    static final int VERSION_2 = 2;

    /** 生效时间数组中, 开始分钟数的索引 */
    public static final int START_MINUTE_INDEX = 0;
    /** 生效时间数组中, 结束分钟数的索引 */
    public static final int END_MINUTE_INDEX = 1;

    /** 最小时间 */
    public static final int MIN_TIME_MINUTE = 0;
    /** 最大时间 */
    public static final int MAX_TIME_MINUTE = 23 * 60 + 59;
    /** 生效星期, 默认7天生效 */
    public static final int DEF_WEEK_ALL = 127;

    /**
     * 生效时间
     */
    public static final String KEY_ENABLE_PERIOD = "enable_period";
    /**
     * 生效时段
     */
    public static final String KEY_PERIOD = "period";
    /**
     * 生效星期
     */
    public static final String KEY_WEEK = "week";

    /** 生效时间, 开始分钟数(参考UTC时间), 0 ~ 1439, 对应00:00 - 23:59 */
    private int mStartMinute;
    /** 生效时间, 结束分钟数(参考UTC时间), 0 ~ 1439, 对应00:00 - 23:59 */
    private int mEndMinute;
    /** 生效星期(参考UTC时间), 按位表示 */
    private int mWeek;
    /** 对象版本 */
    private int mVersion;

    @JSONField(name=KEY_WEEK)
    public void setWeek(int week) {
        this.mWeek = week;
        // Only setWeek and the explicit V2 setter mark V2; setPeriodV2 leaves the version alone,
        // so V2 JSON depends on 'week' to be tagged.
        this.mVersion = VERSION_2;
    }

    @JSONField(name=KEY_WEEK)
    public Integer getWeek() {
        // For a V1 period this returns null, which keeps 'week' out of the JSON.
        if (this.mVersion == VERSION_2) {
            return this.mWeek;
        }
        return null;
    }

    @JSONField(name = KEY_PERIOD)
    public void setPeriodV2(JSONArray timeArray) {
        doSetPeriod(timeArray);
    }

    @JSONField(name = KEY_PERIOD)
    public int[] getPeriodV2() {
        if (mVersion == VERSION_2) {
            return doGetPeriod();
        }
        return null;
    }

    @JSONField(name = "set_value")
    public void setPeriondV1(JSONArray timeArray) {
        doSetPeriod(timeArray);
        // The version is set after the times, marking the object as V1 whatever it was before.
        mVersion = VERSION_1;
    }

    @JSONField(name = "set_value")
    public int[] getPeriodV1() {
        if (mVersion == VERSION_1) {
            return doGetPeriod();
        }
        return null;
    }

    @JSONField(serialize = false)
    int getVersion() {
        return mVersion;
    }

    private void doSetPeriod(JSONArray timeArray) {
        // Reads indexes 0 and 1 only; further elements are ignored.
        mStartMinute = timeArray.getIntValue(START_MINUTE_INDEX);
        mEndMinute = timeArray.getIntValue(END_MINUTE_INDEX);
    }

    private int[] doGetPeriod() {
        return new int[]{mStartMinute, mEndMinute};
    }

    private int[] doGetLocalPeriod() {
        return new int[]{getLocalStartMinute(), getLocalEndMinute()};
    }

    @JSONField(serialize = false)
    public void setPeriodV1(int startMinute, int endMinute) {
        mStartMinute = startMinute;
        mEndMinute = endMinute;
        // Clearing the week makes a V1 period carry no weekday data.
        mWeek = 0;
        mVersion = VERSION_1;
    }

    @JSONField(serialize = false)
    public void setLocalPeriodV2(int startMinute, int endMinute) {
        setLocalStartMinute(startMinute);
        setLocalEndMinute(endMinute);
        mVersion = VERSION_2;
    }

    @JSONField(serialize = false)
    public int[] getLocalPeriod() {
        if (mVersion == VERSION_1) {
            return doGetLocalPeriod();
        }
        return doGetLocalPeriod();
    }

    @JSONField(serialize = false)
    public void setLocalWeek(int localWeek) {
        int localStart = getLocalStartMinute();
        // The conversion uses the current local start minute, so the result depends on whether the
        // start was set before this call.
        mWeek = SysUtils.Time.weekLocal2Utc(localStart, localWeek);
    }

    @JSONField(serialize = false)
    public int getLocalWeek() {
        // The stored UTC start minute decides how the UTC mask shifts into local days.
        return SysUtils.Time.weekUtc2Local(mStartMinute, mWeek);
    }

    @JSONField(serialize = false)
    public int getLocalStartMinute() {
        return SysUtils.Time.daytimeUtc2Local(mStartMinute);
    }

    @JSONField(serialize = false)
    public void setLocalStartMinute(int startMinute) {
        mStartMinute = SysUtils.Time.daytimeLocal2Utc(startMinute);
    }

    @JSONField(serialize = false)
    public int getLocalEndMinute() {
        return SysUtils.Time.daytimeUtc2Local(mEndMinute);
    }

    @JSONField(serialize = false)
    public void setLocalEndMinute(int endMinute) {
        mEndMinute = SysUtils.Time.daytimeLocal2Utc(endMinute);
    }

    @JSONField(serialize = false)
    public static LnkgEnablePeriod buildDefaultPeriod() {
        // Built from the all-week local mask and the full local day, 0 to 1439 minutes, and stored
        // as V2.
        LnkgEnablePeriod ep = new LnkgEnablePeriod();
        ep.setLocalWeek(DEF_WEEK_ALL);
        ep.setLocalPeriodV2(MIN_TIME_MINUTE, MAX_TIME_MINUTE);
        return ep;
    }
}
