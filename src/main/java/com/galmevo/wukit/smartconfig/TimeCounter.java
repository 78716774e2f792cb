/*
 * Counts ticks on the main thread. start posts the first tick one interval later, and each tick
 * raises the count and reposts itself before the callback runs; stop and resetTimer set the count
 * back to zero. mRunning guards both start and the tick, so a tick that has already been dequeued
 * after stop does nothing. No field is synchronized, so calls are expected on the main thread.
 */
package com.galmevo.wukit.smartconfig;

import android.os.Handler;
import android.os.Looper;

/**
 * 计时器, 在主线程上按固定间隔(默认1秒)回调已计数的次数
 */
public class TimeCounter {

    /** 每次计时到达时回调, time为start或resetTimer后经过的次数(从1开始) */
    public interface ITimeCallBack {
        void timeCallBack(int time);
    }

    private static final long DEF_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimeCallBack mCallBack;
    private long mInterval = DEF_INTERVAL;
    private int mCount;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            // With the default 1000 ms interval, the callback sees 1 after one second and 2 after
            // two.
            mCount++;
            // Scheduled before the callback, so a stop() inside the callback cancels it.
            mHandler.postDelayed(this, mInterval);
            if (mCallBack != null) {
                mCallBack.timeCallBack(mCount);
            }
        }
    };

    public void setTimeCallBack(ITimeCallBack callBack) {
        mCallBack = callBack;
    }

    /** 计时间隔, 单位毫秒 */
    public void setTimeInterval(long interval) {
        // Zero or a negative value falls back to 1000 ms; a new interval takes effect from the
        // next post.
        mInterval = interval > 0 ? interval : DEF_INTERVAL;
    }

    /** 开始计时, 已在计时时不做处理 */
    public void start() {
        if (mRunning) return;
        mRunning = true;
        mHandler.postDelayed(mTick, mInterval);
    }

    /** 停止计时并清零计数 */
    public void stop() {
        mRunning = false;
        mCount = 0;
        // Removing the pending tick lets a later start begin a fresh full interval.
        mHandler.removeCallbacks(mTick);
    }

    /** 计数清零, 正在计时时从现在起重新计一个间隔 */
    public void resetTimer() {
        mCount = 0;
        if (mRunning) {
            // Removing the pending tick before posting again keeps only one tick queued.
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, mInterval);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }
}
