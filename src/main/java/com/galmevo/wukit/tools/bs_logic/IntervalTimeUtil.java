/*
 * Throttles repeated events with four independent timers, one each for press, click, space and
 * refresh, each keeping its own last-accepted time. Each xInTime check returns true while less
 * than the interval has passed, without changing the timer, and otherwise records now and returns
 * false. The refresh methods restart a timer without any check.
 */
package com.galmevo.wukit.tools.bs_logic;

/**
 * 事件间隔时间工具类
 */
public class IntervalTimeUtil {
    /**
     * Interval lengths in milliseconds, to pass as the interval argument.
     */
    public static final long INTERVAL_DEFAULT_LONG      = 3000;
    public static final long INTERVAL_DEFAULT_SHORT     = 1000;
    public static final long INTERVAL_LAN_CTRL          = 100;
    public static final long INTERVAL_WAN_CTRL          = 1000;

    /**
     * Starting at 0 makes the first check return false, since the current time is far past any
     * interval.
     */
    private long mLastPressMs   = 0;
    private long mLastClickMs   = 0;
    private long mLastSpaceMs   = 0;
    private long mLastRefreshMs = 0;

    private IntervalTimeUtil() {}

    static IntervalTimeUtil newInstance() {
        return new IntervalTimeUtil();
    }

    /**
     * 是否时间间隔中的按下
     * @param interval  时间间隔ms
     * @return  true：在时间间隔内被按下，false：过了事件间隔了。
     */
    public boolean pressInTime(long interval) {
        long now = System.currentTimeMillis();
        // Math.abs also treats a clock set backwards by less than the interval as inside it; with
        // interval 1000 and last 5000, a call at 5600 gives true.
        if (Math.abs(now - mLastPressMs) < interval) {
            return true;
        }
        // Only an accepted event moves the timer, so a call at 6100 after the example above gives
        // false and stores 6100.
        mLastPressMs = now;
        return false;
    }

    /**
     * 是否是时间间隔中的点击
     * @param interval  时间间隔ms
     * @return  true：在时间间隔内被点击，false：过了事件间隔了。
     */
    public boolean clickInTime(long interval) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastClickMs) < interval) {
            return true;
        }
        mLastClickMs = now;
        return false;
    }

    /**
     * 是否是时间间隔中的锁定
     * @param interval  时间间隔ms
     * @return  true：在时间间隔内，false：过了事件间隔了。
     */
    public boolean spaceInTime(long interval) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastSpaceMs) < interval) {
            return true;
        }
        mLastSpaceMs = now;
        return false;
    }

    /**
     * 是否是时间间隔中的刷新
     * @param interval  时间间隔ms
     * @return  true：在时间间隔内，false：过了事件间隔了。
     */
    public boolean refreshInTime(long interval) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - mLastRefreshMs) < interval) {
            return true;
        }
        mLastRefreshMs = now;
        return false;
    }

    /**
     * 刷新按下时间
     */
    public void refreshPressTime() {
        // Lets a caller start the press interval without a check, so pressInTime returns true
        // until the interval has passed.
        mLastPressMs = System.currentTimeMillis();
    }

    /**
     * 刷新点击时间
     */
    public void refreshClickTime() {
        mLastClickMs = System.currentTimeMillis();
    }

    /**
     * 刷新锁定时间
     */
    public void refreshSpaceTime() {
        mLastSpaceMs = System.currentTimeMillis();
    }

    /**
     * 刷新刷新时间
     */
    public void refreshRefreshTime() {
        mLastRefreshMs = System.currentTimeMillis();
    }
}
