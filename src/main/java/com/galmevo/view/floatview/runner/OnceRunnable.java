/*
 * Wraps a task so that it sits at most once in a view's message queue. A scheduled flag is set
 * when postDelaySelf queues it and cleared after onRun finishes or on removeSelf.
 */
package com.galmevo.view.floatview.runner;

import android.view.View;

/**
 * 确保同一时间只排队一次的执行者
 *
 */
public abstract class OnceRunnable implements Runnable {

    // 用于标识当前是否已被加入运行队列
    private boolean mScheduled;

    /**
     * 执行逻辑回调，子类必须实现此方法
     *
     * @see Runnable#run()
     */
    public abstract void onRun();

    /**
     * 执行onRun后清除排队标识
     *
     * @see #onRun()
     */
    @Override
    public final void run() {
        onRun();
        // Cleared only after onRun returns, so a postSelf call made from inside onRun is ignored.
        mScheduled = false;
    }

    /**
     * 请求立即运行
     */
    public void postSelf(View hosted) {
        postDelaySelf(hosted, 0);
    }

    /**
     * 使用延时runner
     *
     * @param delayMillis - 延时时间
     */
    public void postDelaySelf(View hosted, int delayMillis) {
        // While already queued, a second request is dropped and keeps the first delay.
        if (!mScheduled) {
            hosted.postDelayed(this, delayMillis);
            mScheduled = true;
        }
    }

    /**
     * 是否已被加入运行队列
     */
    public boolean isRunning() {
        return mScheduled;
    }

    /**
     * 清除self
     */
    public void removeSelf(View hosted) {
        mScheduled = false;
        hosted.removeCallbacks(this);
    }


}
