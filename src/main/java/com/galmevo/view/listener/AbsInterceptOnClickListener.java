/*
 * Ignores a second click on the same view that arrives under 500 ms after the last accepted one,
 * and forwards every other click to onClick0.
 */
package com.galmevo.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 拦截快速重复点击的监听: 同一个View在间隔内的再次点击被忽略, 其它点击交给{@link #onClick0(View)}
 */
public abstract class AbsInterceptOnClickListener implements View.OnClickListener {

    /** 同一View两次点击的最小间隔 */
    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private View mLastView;
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Ignored clicks do not move the window: after a click accepted at 1000 ms, one at 1300 ms
        // is dropped and one at 1500 ms passes.
        if (v == mLastView && now - mLastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        mLastView = v;
        mLastClickTime = now;
        onClick0(v);
    }

    public abstract void onClick0(View view);
}
