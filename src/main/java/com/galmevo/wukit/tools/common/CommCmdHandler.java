/*
 * Debounces bursts of repeated user operations per integer key and refreshes device state once the
 * sent commands are answered. onHappened runs doAction at once for the first event of a burst and
 * queues a Handler message; the message callback runs doAction again with the latest params only
 * if more events came in between, then resets the count. Each action raises a per-key pending
 * count that doCmdResult lowers; reaching zero calls doCmdRefresh, which limits refreshes to one
 * per mRefreshDexDelayMs. Every timer shares one Handler bound to the Looper of the thread that
 * constructs the instance.
 */
package com.galmevo.wukit.tools.common;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.galmevo.wukit.tools.Log;

/**
 * Description : 命令操作类.
 * <p>处理一些用户高频率的操作</p>
 */

public abstract class CommCmdHandler {

    // 点击后延时发送（默认 延时发送的时间是 600毫秒）
    private int mDelayMs = 600;
    /** * 延时刷新的时间（默认延时刷新 的时间是 5000毫秒，详见{@link #setRefreshDelayMs(int)}）*/
    private int mRefreshDelayMs = 5000;
    /** * 间隔多久才处理后一个刷新事件（默认 1秒,详见{@link #setRefreshDexDelayMs(int)}）*/
    private int mRefreshDexDelayMs = 1000;
    // 每个key 的点击次数
    private SparseIntArray mClickMap = new SparseIntArray();
    // 某个key 有多少次命令没有得到回复result (key 是key,value是发送次数)
    private SparseIntArray mCmdSendCountMap = new SparseIntArray();
    // 每个key 点击时携带的参数
    private SparseArray<Object> mClickParamsMap = new SparseArray<Object>();
    /** * 是否是WiFi型号 */
    private boolean isWiFiModel = false;
    // 是否在等待刷新
    private boolean isWaitRefresh = false;
    // 上次刷新设备状态的时间
    private long mLastRefreshTimeMs = 0;
    // 是否有单次延时刷新（有的延迟任务但是还没有执行才算）
    private boolean hasDelayRefreshTask = false;
    // 记录下次刷新的时间（避免多次延时任务叠加走到别的刷新事件去了）
    private long mNextDoRefreshTimeMs = 0;
    /**
     * Each message has what equal to the key. Three taps within 600 ms give doAction on tap 1
     * (isFirst true), then, 600 ms after tap 3, clickTime 3 triggers doAction with tap 3's params.
     * A single tap gives clickTime 1, so nothing more is sent.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            // 操作后点击次数
            int clickTime = mClickMap.get(msg.what, -1 /* 正常的情况下不会出现这个值 */);
            Log.Activity.d("===Recv Message -- key = %d, clickTime = %d.", msg.what, clickTime);
            if (clickTime > 1) { // 点击次数大于1才执行
                Log.Activity.i("===Prepare to invoke doLast method===");
                isWaitRefresh = true;
                doAction(msg.what, false, mClickParamsMap.get(msg.what));
                // 需要计算一次发命令的次数
                doCmdCount(msg.what);
                // 执行 刷新方法 mRefreshDelayMs >0 才执行
                if (mRefreshDelayMs > 0) {
                    // Restarts the fallback refresh timer and records its due time, which
                    // doCmdRefresh compares against to decide whether that refresh is overdue.
                    mHandler.removeCallbacks(refreshRunnable);
                    mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
                    mNextDoRefreshTimeMs = System.currentTimeMillis() + mRefreshDelayMs;
                    Log.Activity.d("===Start  the time ,mRefreshDelayMs = %d.", mRefreshDelayMs);
                }

            }
            // 重置点击次数
            mClickMap.put(msg.what, 0);
            return true;
        }
    });

    // 某条命令发送统计
    private void doCmdCount(int key) {
        // WiFi设备全部统一Key处理
        if (isWiFiModel) {
            // WiFi models fold every key into Integer.MIN_VALUE so one counter tracks all
            // outstanding commands; doCmdResult applies the same mapping, and the two must stay
            // matched.
            key = Integer.MIN_VALUE;
        }

        int curCount = mCmdSendCountMap.get(key, 0);
        curCount ++;

        mCmdSendCountMap.put(key, curCount);
    }

    /**
     * 当点击事件发送时调用
     * @param key 一般传控件的id即可
     * @param params 其他附带参数
     */
    public void onHappened(int key, Object params) {
        // 点击次数加一
        int clickTime = mClickMap.get(key, 0) + 1;
        mClickMap.put(key, clickTime);
        // 操作后的状态，携带的额外参数列表
        mClickParamsMap.put(key, params);
        Log.Activity.d("===Cmd Happened：key = %d ,Count = %d.", key, clickTime);
        // The count is 1 only at the start of a burst, because the Handler callback resets it to 0
        // after the delay.
        if (mClickMap.get(key) == 1) { // 第一次点击立即执行
            // doFirst
            Log.Activity.i("===Prepare to invoke doFirst method===");
            isWaitRefresh = true;
            doAction(key, true, params);
            // 统计发命令的次数
            doCmdCount(key);
            // 首次点击后过 mDelayMs 再处理一次，期间有新点击则由 doLast 发送
            mHandler.removeMessages(key);
            // Queued even on the first event, so a burst with no further events ends with
            // clickTime 1 and no second action.
            Message delayMsg = mHandler.obtainMessage(key, params);
            mHandler.sendMessageDelayed(delayMsg, mDelayMs);
            // 执行 刷新方法 mRefreshDelayMs >0 才执行
            if (mRefreshDelayMs > 0) {
                mHandler.removeCallbacks(refreshRunnable);
                mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
                mNextDoRefreshTimeMs = System.currentTimeMillis() + mRefreshDelayMs;
                Log.Activity.d("===Start  the time ,mRefreshDelayMs = %d.", mRefreshDelayMs);
            }
        } else {// 第一次以后的动作就直接发送一个延迟为delay的定时器，到时间就执行handler
            // 每一次点击就清除
            if (mRefreshDelayMs > 0) {
                // Later events only cancel the pending refresh; the Handler callback posts it
                // again after the trailing action.
                mHandler.removeCallbacks(refreshRunnable);
            }

            // Dropping the earlier message makes the trailing action fire mDelayMs after the
            // latest event, not the first.
            mHandler.removeMessages(key);
            Message delayMsg = mHandler.obtainMessage(key, params);
            mHandler.sendMessageDelayed(delayMsg, mDelayMs);
            Log.Activity.d("===Delay to send Cmd ,mDelayMs = %d.", mDelayMs);
        }
    }

    // 当有命令结果返回时调用, 当该key上所有的命令都返回结果时执行刷新
    public void doCmdResult(int key) {
        // WiFi设备全部统一Key处理
        if (isWiFiModel) {
            key = Integer.MIN_VALUE;
        }

        int curCount = mCmdSendCountMap.get(key, 0);
        // 如果没有过的key不做数量处理
        if (curCount == 0) {
            return;
        }

        // With two commands pending, the first result leaves 1 and the second reaches 0 and
        // refreshes.
        if (--curCount == 0) {
            isWaitRefresh = false;
            doCmdRefresh();
        } else if (curCount < 0) {
            curCount = 0;
        }
        mCmdSendCountMap.put(key, curCount);

        Log.Activity.d("===Recv Cmd Result ,key = %d ,curCount = %d.", key, curCount);
    }

    // UI处于活跃状态，且有命令发出的刷新
    public void doCmdRefresh() {
        Log.Activity.d("===Current Waiting State = %s, hasDelayRefreshTask = %s.", isWaitRefresh, hasDelayRefreshTask);
        long curTimeMs = System.currentTimeMillis();
        // 没有延时刷新, 或者没有在等待刷新, 或刷新已经过期, 都直接刷新
        if (mRefreshDelayMs == 0 || !isWaitRefresh || curTimeMs > mNextDoRefreshTimeMs) {
            // 事件太频繁, 则延时执行
            if (curTimeMs - mLastRefreshTimeMs < mRefreshDexDelayMs) {
                // 还没有单次延时刷新任务时才添加
                if (!hasDelayRefreshTask) {
                    // 清除定时刷新, 改为单次延时刷新
                    mHandler.removeCallbacks(refreshRunnable);
                    // With the last refresh at 10000 ms, a 1000 ms gap and now at 10400 ms, the
                    // refresh is delayed 600 ms to 11000 ms.
                    long delayTimeMs = (mLastRefreshTimeMs + mRefreshDexDelayMs - curTimeMs);
                    mHandler.postDelayed(refreshRunnable, delayTimeMs);
                    mNextDoRefreshTimeMs = curTimeMs + delayTimeMs;
                    // Stops further calls stacking more delayed refreshes until doFinishRefresh
                    // clears the flag.
                    hasDelayRefreshTask = true;

                    Log.Activity.w("=== Double Refresh event is too fast, delay to refresh it, delayTimeMs = %d.", delayTimeMs);
                }
                return;
            }
            // 正常调用刷新
            doRefreshNow();
        }
    }

    /** * 最终需要具体操作的回调 */
    protected abstract void doAction(int key, boolean isFirst, Object params);

    protected abstract void doRefresh();



    /**
     * Every post of this runnable in the class is preceded by removeCallbacks, so at most one copy
     * is pending.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Log.Activity.e("======Prepare to doRefresh Method======");
            // 刷新
            doRefresh();
            // 刷新完成
            doFinishRefresh();
        }
    };

    /** * 立即刷新 */
    public void doRefreshNow() {
        // Posting instead of calling directly runs doRefresh on the Handler's thread in a later
        // loop pass.
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.post(refreshRunnable);
        Log.Activity.w("===Invoke doRefresh at now===");
    }

    protected void doFinishRefresh() {
        isWaitRefresh = false;
        // Timestamp used by doCmdRefresh's throttle check.
        mLastRefreshTimeMs = System.currentTimeMillis();
        hasDelayRefreshTask = false;
    }

    public void setCmdDelayMs(int delayMs) {
        // Non-positive values are ignored and the previous delay stays.
        if (delayMs > 0) {
            mDelayMs = delayMs;
        }
    }

    public void setRefreshDelayMs(int delayMs) {
        // Zero is accepted and turns off the timed refresh in onHappened and the Handler callback.
        if (delayMs >= 0) {
            mRefreshDelayMs = delayMs;
        }
    }

    public void setRefreshDexDelayMs(int delayMs) {
        if (delayMs >= 0) {
            mRefreshDexDelayMs = delayMs;
        }
    }

    /**
     * 用于设置是否是WiFi型号
     * @param isWiFiModel true为WiFi型号，false为非WiFi型号
     */
    public void setWiFiModel(boolean isWiFiModel) {
        this.isWiFiModel = isWiFiModel;
    }


    /**
     * 延时执行任务.
     */
    public void postDelayTask(Runnable runnable, long delayMillis) {
        // Runs on the same Handler, so releaseAll also cancels these tasks.
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 在指定时间执行任务.
     */
    public void postAtTimeTask(Runnable runnable, long uptimeMillis) {
        mHandler.postAtTime(runnable, uptimeMillis);
    }

    /** * 清除这个runnable消息 */
    public void removeTask(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void releaseAll() {
        mClickMap.clear();
        mClickParamsMap.clear();
        mCmdSendCountMap.clear();
        // Passing null removes every pending message and runnable; timing fields and flags keep
        // their values.
        mHandler.removeCallbacksAndMessages(null);
    }


}
