/*
 * Base timer record with an id, enabled flag, type, start hour and minute, a week value and a
 * duration in minutes. setType picks a default start at the current time and a duration that
 * depends on the type. The off-time helpers add the duration to the start and wrap over midnight.
 * A duration of -1 marks types with no off time, and then those helpers fall back to the start
 * time. compareTo orders timers by time of day alone.
 */
package com.galmevo.timer.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public abstract class ClibTimer implements Cloneable, Comparable<ClibTimer>, Serializable {

    /**
     * 闹钟类型: 无, 仅作为初始状态 <br/>
     * 标记为该类型时请不要使用
     */
    public static final short TYPE_NONE = 0;
    /**
     * 闹钟类型: 开灯
     */
    public static final short TYPE_ON = 1;
    /**
     * 闹钟类型: 关灯
     */
    public static final short TYPE_OFF = 2;
    /**
     * 闹钟类型: 周期计划
     */
    public static final short TYPE_PERIOD_PLAN = 3;
    /**
     * 闹钟类型: 周期提前
     */
    public static final short TYPE_PERIOD_ADVANCE = 4;
    /**
     * 闹钟类型: 开灯提前
     */
    public static final short TYPE_ON_ADVANCE = 5;

    public short mId = 0;
    public boolean mEnable = true;
    public short mType = 0;
    public byte mHour = 0;
    public byte mMin;
    public byte mWeek;
    public short mDuration;

    /**
     * Set by setType for ON, OFF and ON_ADVANCE timers.
     */
    private final static short NONE_DURATION_FLAG = -1;
    private final static short ID_ADD = 0;

    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
        };
    }

    public ClibTimer() {
        mId = 0;
        mWeek = 0;
        mDuration = 0;
    }

    @Override
    public ClibTimer clone() throws CloneNotSupportedException {
        return (ClibTimer) super.clone();
    }

    /************************ 提供给外部使用的方法 ******************************/

    @Override
    public int compareTo(@NonNull ClibTimer another) {
        // 比较两个时间的大小, 这里只用时和分, 不用天
        return 60*mHour+mMin - (60*another.mHour + another.mMin);
    }

    public short getId() {
        return mId;
    }

    public void setId(short id) {
        mId = id;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public short getType() {
        return mType;
    }

    public byte getHour() {
        return mHour;
    }

    public void setHour(byte hour) {
        mHour = hour;
    }

    public byte getMin() {
        return mMin;
    }

    public void setMin(byte min) {
        mMin = min;
    }

    public byte getWeek() {
        return mWeek;
    }

    public void setWeek(byte week) {
        mWeek = week;
    }

    public short getDuration() {
        return mDuration;
    }

    public void setDuration(short duration) {
        mDuration = duration;
    }

    public boolean isPeriod() {
        return mType == TYPE_PERIOD_PLAN || mType == TYPE_PERIOD_ADVANCE;
    }

    public boolean isAdvance() {
        return mType == TYPE_ON_ADVANCE || mType == TYPE_PERIOD_ADVANCE;
    }

    public boolean isOpen() {
        return mType == TYPE_ON || mType == TYPE_ON_ADVANCE;
    }

    public int getOffHour() {
        if (mDuration != NONE_DURATION_FLAG) {
            // Carries whole hours from minute plus duration; for example 23:30 with 90 minutes
            // gives (23 + 120 / 60) % 24 = 1.
            return (mHour + (mDuration + mMin) / 60) % 24;
        } else {
            return mHour;
        }
    }

    public int getOffMin() {
        if (mDuration != NONE_DURATION_FLAG) {
            // For 23:30 with 90 minutes this gives (30 + 90) % 60 = 0, so the off time is 01:00.
            return (mMin + mDuration) % 60;
        } else {
            return mMin;
        }
    }

    public boolean isCrossDay() {
        if (mDuration != NONE_DURATION_FLAG) {
            // For 23:30 with 90 minutes, 1410 + 90 = 1500 reaches 1440, so the timer crosses
            // midnight.
            return (mHour * 60 + mMin + mDuration) >= 24 * 60;
        }
        return false;
    }

    /******************* 子类可能需要用到的方法 ********************/

    /**
    * 提供给子类修改 mType 这个变量的方法
    */
    public final void modifyType(short timerType) {
        // Changes only the type, unlike setType, which also resets the time and duration;
        // ClibOnoffTimer.setOnOff uses it to retype without losing the set time.
        mType = timerType;
    }

    /**
     * 得到定时器的颜色(默认返回 0)
     *
     * @return 定时器颜色
     */
    public int getColor() {
        return 0;
    }

    public void setType(short type) {
        modifyType(type);
        // 添加一个默认的时间
        mHour = SysUtils.Time.getCurrentHour(true);
        mMin = SysUtils.Time.getCurrentMinute();
        switch (mType) {
            case ClibTimer.TYPE_ON_ADVANCE:
            case ClibTimer.TYPE_ON:
            case ClibTimer.TYPE_OFF:
                // 开关灯类型, 持续时间设置为 -1, 实际上没有持续时间
                mDuration = NONE_DURATION_FLAG;
                break;
            default:
                // Period types start with a 60 minute duration.
                mDuration = 60;
                break;
        }
    }
}
