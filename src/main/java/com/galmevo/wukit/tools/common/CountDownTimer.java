package com.galmevo.wukit.tools.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Description : {@link CountDownTimer }
 * <p></p>
 * <p>Description : 倒计时逻辑</p>
 */

public abstract class CountDownTimer {

    /**
     * Elapsed realtime when the countdown should stop.
     */
    private long mStopTimeInFuture;

    /**
     * In interval mode this holds the time left and drops by one interval per message. Only this
     * mode can pause.
     */
    private long mCountDownIntervalCount;

    private final long mMillisInFuture;

    private final long mCountdownInterval;

    // mCancelled是否已取消倒数对象
    private boolean mCancelled = false;

    /** * 是否按间隔计数（支持暂停）*/
    private boolean mRunUiThread = false;

    private static final int MSG = 1;
    private boolean mPause = false;


    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }


    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     * @param isUiThread count down by intervals, allowing pause
     */
    public CountDownTimer(long millisInFuture, long countDownInterval, boolean isUiThread) {
        mMillisInFuture = millisInFuture;

        mCountdownInterval = countDownInterval;

        mRunUiThread = isUiThread;

        mCountDownIntervalCount = millisInFuture;
    }

    /**
     * Cancel the countdown.
     * 发送取消所有任务
     */
    public final void cancel() {
        mHandler.removeMessages(MSG);
        mCancelled = true;
    }

    /**
     * pause or resume the countdown.
     */
    public final void pause(boolean pause) {
        mPause = pause;
    }


    /**
     * Start the countdown.
     *
     * @return the timer itself
     */
    public synchronized final CountDownTimer start() {
        // A non-positive duration finishes at once, with no tick and no message.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }

        if (mRunUiThread) {
            mPause = false;
            mCountDownIntervalCount = mMillisInFuture;
        }

        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.removeMessages(MSG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        mCancelled = false;

        return this;
    }

    public synchronized final void start(long millisInFuture){

        if (mRunUiThread) {
            mPause = false;
            mCountDownIntervalCount = millisInFuture;
        }

        mStopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;

        mCancelled = false;

        // Dropping any pending message keeps a restart from running two countdown chains.
        mHandler.removeMessages(MSG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    // 获取已倒计时的秒数
    public int getRemainTime() {
        // Returns whole seconds already counted down in interval mode, e.g. 10000 total with 3000
        // left gives 7. start(long) does not change mMillisInFuture, so this stays relative to the
        // constructor's duration.
        return (int) ((mMillisInFuture - mCountDownIntervalCount) / 1000);
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Interval mode counts messages rather than clock time, so pausing freezes the count.
            // For example, 3000 ms with a 1000 ms interval ticks with 2000, 1000 and 0 at 0, 1000
            // and 2000 ms, then calls onFinish at 3000 ms.
            if (mRunUiThread) {
                // 暂停中且未取消
                if (mPause && !mCancelled) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG),mCountdownInterval);
                    return false;
                }

                mCountDownIntervalCount -= mCountdownInterval;

                if (mCountDownIntervalCount < 0) {
                    mCancelled = true;
                    onFinish();
                } else {
                    onTick(mCountDownIntervalCount);
                    if (!mCancelled) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG),mCountdownInterval);
                    }
                }
            } else {
                // Clock mode ignores pause, because time left comes from elapsedRealtime and keeps
                // running.
                synchronized (CountDownTimer.this) {
                    final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else if (millisLeft < mCountdownInterval) {
                        // no tick, just delay until done
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), millisLeft);
                    } else {
                        // The next delay subtracts the time onTick took. With a 1000 ms interval,
                        // a 300 ms onTick gives 700. A 2500 ms onTick gives -1500, which skipping
                        // whole intervals raises to 500.
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // take into account user's onTick taking time to execute
                        long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += mCountdownInterval;

                        if (!mCancelled) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), delay);
                        }
                    }
                }

            }

            return true;
        }
    });
}
