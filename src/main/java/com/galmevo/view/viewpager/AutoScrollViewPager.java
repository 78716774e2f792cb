/*
 * Turns pages forward on a timer posted to a main-looper handler, and the task re-posts itself
 * after each step while auto scroll is on. A down touch cancels the pending step and an up or
 * cancel re-arms it. Detaching cancels it and attaching re-arms it, and each post first removes
 * any pending one. The page animation's length comes from a scroller put in by reflection, which
 * multiplies every duration by a factor.
 */
package com.galmevo.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 定时自动翻页的ViewPager: 每隔interval翻到下一页, 循环时最后一页之后回到第一页;
 * 翻页动画时长可按倍数放慢. 触摸期间暂停自动翻页.
 */
public class AutoScrollViewPager extends ViewPager {

    /** 边界滑动: 不处理 */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /** 边界滑动: 第一页再向右或最后一页再向左时跳到另一端 */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    /**
     * Default time between automatic page turns.
     */
    private static final long DEF_INTERVAL_MS = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEF_INTERVAL_MS;
    private boolean mCycle = true;
    private boolean mTouchEnable = true;
    private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean mAutoScroll = false;
    /**
     * Null when the reflection fails; the duration factor then has no effect.
     */
    private DurationScroller mScroller;
    /**
     * X of the last down touch, compared with the up X to tell the swipe direction at the first
     * and last pages.
     */
    private float mDownX;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (mAutoScroll) {
                // Posted after the step, so the interval runs from one step to the next, and a new
                // setInterval value applies from the next posting.
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /** 用可调时长的Scroller替换ViewPager内部的Scroller */
    private void setViewPagerScroller() {
        try {
            // Reads ViewPager's private scroller and interpolator fields by name and keeps its
            // interpolator, so only the duration changes.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            mScroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
            // Without access the default page animation is kept.
            mScroller = null;
        }
    }

    /** 翻页动画时长的倍数 */
    public void setAutoScrollDurationFactor(double factor) {
        if (mScroller != null) {
            mScroller.mFactor = factor;
        }
    }

    /** 自动翻页间隔(ms) */
    public void setInterval(long interval) {
        // Negative values clamp to 0, which posts the next step with no delay.
        mInterval = Math.max(0, interval);
    }

    /** 最后一页之后是否回到第一页 */
    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    /**
     * Any value other than SLIDE_BORDER_MODE_CYCLE acts as none, since handleBorder checks for
     * that mode alone.
     */
    public void setSlideBorderMode(int mode) {
        mSlideBorderMode = mode;
    }

    /** 是否响应触摸滑动 */
    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps repeated calls from queuing several tasks, which would turn pages
        // faster than the interval.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter, or zero or one page, there is nothing to turn to.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example: with 4 pages and the pager on page 3, next is 4. With cycling on, it jumps to
        // 0; with cycling off, the step is dropped but the task keeps re-posting.
        if (next >= count) {
            if (!mCycle) {
                return;
            }
            // Back to the first page without the long animation.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mTouchEnable) {
            // Nothing reaches the pager or its pages while touch is disabled, so child views get
            // no touches either.
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mHandler.removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The border check uses the item that was current before the pager handles this up
            // event.
            handleBorder(ev.getX());
            if (mAutoScroll) {
                mHandler.removeCallbacks(mScrollTask);
                mHandler.postDelayed(mScrollTask, mInterval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleBorder(float upX) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (mSlideBorderMode != SLIDE_BORDER_MODE_CYCLE || count <= 1) {
            return;
        }
        int current = getCurrentItem();
        // Example: on the first page, with the finger moving right (upX greater than mDownX), the
        // pager jumps to the last page without animation.
        if (current == 0 && upX > mDownX) {
            setCurrentItem(count - 1, false);
        } else if (current == count - 1 && upX < mDownX) {
            setCurrentItem(0, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the main-looper handler from turning pages while the view is off the window.
        // mAutoScroll stays true, so attaching restarts it.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, mInterval);
        }
    }

    /** 时长乘以倍数的Scroller */
    private static class DurationScroller extends Scroller {
        /**
         * Set through setAutoScrollDurationFactor; 1 keeps ViewPager's own durations.
         */
        private double mFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms page animation with a factor of 2 runs for 1200 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
