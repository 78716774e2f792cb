/*
 * Finishes an activity after five minutes with no scan activity. The constructor starts a
 * countdown on a single daemon thread. Each onActivity call cancels the pending countdown and
 * starts a new one. shutdown stops the thread, so later onActivity calls schedule nothing. The
 * finish itself is posted to the UI thread.
 */
package com.galmevo.zxing.decoding;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 扫码页面长时间没有识别结果时关闭页面, 以免摄像头一直打开耗电
 */
public final class InactivityTimer {
    /**
     * 5 * 60 = 300 seconds from the last onActivity call until the activity is finished.
     */
    private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity mActivity;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "zxing_inactivity");
                    // A daemon thread, so a pending countdown never keeps the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private ScheduledFuture<?> mFuture;

    /**
     * @param activity 超时后关闭的页面, 为空时不关闭
     */
    public InactivityTimer(@Nullable Activity activity) {
        mActivity = activity;
        onActivity();
    }

    /** 有活动(识别到结果)时重新计时 */
    public synchronized void onActivity() {
        cancel();
        // After shutdownNow the executor rejects new tasks, so this returns instead of scheduling.
        if (mExecutor.isShutdown()) {
            return;
        }
        mFuture = mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // With a null activity the timer still runs and simply expires with no effect.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    });
                }
            }
        }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /** 页面销毁时停止计时 */
    public synchronized void shutdown() {
        cancel();
        mExecutor.shutdownNow();
    }

    private void cancel() {
        if (mFuture != null) {
            // Passing true also interrupts the task if it is running at that moment.
            mFuture.cancel(true);
            mFuture = null;
        }
    }
}
