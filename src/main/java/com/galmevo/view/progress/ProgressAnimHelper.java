/*
 * Drives a ProgressBar: rises in progress are animated over 200 ms with a decelerating
 * ValueAnimator from the current value to the target. Drops are applied at once after cancelling
 * any running animation. With auto-visibility on, the bar is hidden once an animation ends or is
 * cancelled at 100. The animator is cancelled when the bar leaves its window.
 */
package com.galmevo.view.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/**
 * <p>ProgressBar设置进度数值、自动timing减速型、自动visible与否
 *
 */
public class ProgressAnimHelper {

    /**
     * The top end of the animator and the value that hides the bar; it is compared with 100
     * whatever the bar's own max is.
     */
    private static final int MAX_VALUE = 100;

    private boolean mAutoAnim;
    private ProgressBar mPb;
    private ValueAnimator mAnim;

    /**
     * 获取一个ProgressBarHelper控制一个ProgressBar
     *
     * @param bar progressBar
     * @return  ProgressBarHelper
     */
    public static ProgressAnimHelper attachProgressBar(ProgressBar bar) {
        if (bar == null) {
            throw new NullPointerException("progressBar is null");
        }
        return new ProgressAnimHelper(bar);
    }

    private ProgressAnimHelper(@NonNull ProgressBar progressBar) {
        mPb = progressBar;
        mPb.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // no-op
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Stops updates to a detached bar; the cancel listener below still runs the
                // auto-hide check.
                mAnim.cancel();
            }
        });

        mAnim = ValueAnimator.ofInt(0, MAX_VALUE);
        mAnim.setInterpolator(new DecelerateInterpolator());
        mAnim.setDuration(200);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                mPb.setProgress(value);
            }
        });
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                doAutoVisible();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                doAutoVisible();
            }
        });
    }

    /**
     * 是否自动 visible/invisible 控制进度条的显示逻辑<br>
     * 规则为：
     * <li>1. 进度增加时，进度条显示 </li>
     * <li>2. 进度满百时，进度条会被隐藏 </li>
     *
     * @param autoVisible  autoVisible
     */
    public void setAutoVisible(boolean autoVisible) {
        mAutoAnim = autoVisible;
    }

    public void setProgress(int value) {
        int oldValue = mPb.getProgress();
        if (oldValue == value) {
            return;
        }

        // For example, at 30, setProgress(10) jumps straight to 10, while setProgress(80) animates
        // from 30 to 80.
        if (oldValue > value) {
            mAnim.cancel();
            mPb.setProgress(value);
        } else {
            // Only INVISIBLE is undone, so a GONE bar stays gone; this runs whether or not
            // auto-visibility is on.
            if (mPb.getVisibility() == View.INVISIBLE) {
                mPb.setVisibility(View.VISIBLE);
            }
            mAnim.cancel();
            mAnim.setIntValues(oldValue, value);
            mAnim.start();
        }
    }

    public void setVisible(boolean visible) {
        // Cancelling before setting visibility lets this explicit choice win over any auto-hide
        // that the cancel triggers.
        mAnim.cancel();
        mPb.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isVisible() {
        return mPb.getVisibility() == View.VISIBLE;
    }

    private void doAutoVisible() {
        if (mAutoAnim) {
            // Reads the animator's last value, so a cancel part-way through leaves the bar shown.
            int progress = (int) mAnim.getAnimatedValue();
            if (progress == MAX_VALUE) {
                mPb.setVisibility(View.INVISIBLE);
            }
        }
    }
}
