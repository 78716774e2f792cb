/*
 * Holds one smart curve task: support and data-valid flags, a task ID, an enable flag, an hour
 * window, a week value, an update interval and an ordered array of command points. hasSTCPoint
 * checks the data-valid flag first, so the points count only after setDataValid(true) as well as
 * setPoints. clone deep-copies the points array and each point in it.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacSTC implements Cloneable {
    public static final byte ACT_AC_OFF = 1;
    public static final byte ACT_TC_COLD = 2;
    public static final byte ACT_TC_HOT = 3;
    public static final byte ACT_TC_OFF = 16;

    // 是否支持 智能曲线 功能
    public boolean mIsSupport;

    // 智能曲线缓存数据是否有效
    public boolean mIsDataValid;

    // 智能曲线任务的 ID
    public byte mId;
    // 是否使能
    public boolean mEnable;
    // 任务生效的开始时间
    public byte mBeginHour;
    // 任务生效的结束时间
    public byte mEndHour;
    // 任务生效的星期
    public byte mWeek;
    // 更新间隔
    public byte mInterval;
    // 智能曲线 指令点数组
    public ClibCmacSTCPoint mPoints[];


    /**
     * Returns a new array on each call, listing the fields in declaration order with the constants
     * left out.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mIsSupport", "mIsDataValid", "mId", "mEnable",
                "mBeginHour", "mEndHour", "mWeek", "mInterval", "mPoints"
        };
    }

    /** 获取是否支持 */
    public boolean isSupport() {
        return mIsSupport;
    }
    /** 设置是否支持 */
    public void setSupport(boolean support) {
        mIsSupport = support;
    }
    /** 设置数据是否有效 */
    public void setDataValid(boolean valid) {
        mIsDataValid = valid;
    }

    /** 设置任务的 ID */
    public void setId(byte id) {
        mId = id;
    }
    /** 获取任务的 ID */
    public byte getId() {
        return mId;
    }

    /** 获取是否使能 */
    public boolean isEnable() {
        return mEnable;
    }
    /** 设置是否使能 */
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /** 获取开始时间 */
    public byte getBeginHour() {
        return mBeginHour;
    }
    /** 设置开始时间 */
    public void setBeginHour(byte beginHour) {
        mBeginHour = beginHour;
    }

    /** 获取结束时间 */
    public byte getEndHour() {
        return mEndHour;
    }
    /** 设置结束时间 */
    public void setEndHour(byte endHour) {
        mEndHour = endHour;
    }

    /** 获取任务生效的周 */
    public byte getWeek() {
        return mWeek;
    }
    /** 设置任务生效的周 */
    public void setWeek(byte week) {
        mWeek = week;
    }

    /** 获取更新时间间隔 */
    public byte getInterval() {
        return mInterval;
    }
    /** 设置更新时间间隔 */
    public void setInterval(byte interval) {
        mInterval = interval;
    }

    /** 获取智能曲线中的所有指令点 */
    public ClibCmacSTCPoint[] getPoints() {
        return mPoints;
    }
    /** 设置智能曲线中的所有指令点 */
    public void setPoints(ClibCmacSTCPoint[] points) {
        // Stores the caller's array itself, so later changes to that array show through this
        // object.
        mPoints = points;
    }

    /** 是否有任务点 */
    public boolean hasSTCPoint() {
        // Example: with mIsDataValid true, an empty points array gives false and a one-point array
        // gives true; with mIsDataValid false the points are ignored and the result is false.
        return mIsDataValid
                && mPoints != null
                && mPoints.length > 0;
    }

    @Override
    public ClibCmacSTC clone() throws CloneNotSupportedException {
        ClibCmacSTC copy = (ClibCmacSTC) super.clone();
        // A null points array stays null in the copy; otherwise every element is cloned, so no
        // element may be null.
        if (null == mPoints) {
            return copy;
        }
        copy.mPoints = mPoints.clone();
        for (int i = 0; i < mPoints.length; i++) {
            copy.mPoints[i] = mPoints[i].clone();
        }
        return copy;
    }
}
