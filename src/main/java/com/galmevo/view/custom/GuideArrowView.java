/*
 * A hint of three downward chevrons stacked vertically. start() runs an endless linear animation
 * of the phase from 0 to 3 every 1200ms, and each frame stores the phase and redraws. onDraw sets
 * each arrow's brightness from how far the phase is from that arrow's centre, so the brightest
 * arrow travels downward and wraps. stop(), also called on detach, cancels the animation, after
 * which every arrow is drawn at half alpha.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 引导箭头: 三个向下的箭头依次点亮, 循环, 提示可以滑动
 */
public class GuideArrowView extends View {

    private static final int ARROW_COUNT = 3;
    private static final long CYCLE_MS = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ValueAnimator mAnimator;
    private float mPhase = 0;

    public GuideArrowView(Context context) {
        this(context, null);
    }

    public GuideArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void start() {
        // Calling start while running keeps the current animator instead of stacking a second one.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, ARROW_COUNT);
        mAnimator.setDuration(CYCLE_MS);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        // The height is split into three equal cells. Each chevron's half-width is 40% of the
        // smaller of the view width and a cell height.
        float unit = getHeight() / (float) ARROW_COUNT;
        float half = Math.min(w, unit) * 0.4f;
        for (int i = 0; i < ARROW_COUNT; i++) {
            // The arrow the phase is passing is brightest.
            float d = Math.abs(mPhase - i - 0.5f);
            // With no animator, all arrows are drawn at alpha 128.
            int alpha = mAnimator == null ? 128 : (int) (255 * Math.max(0.2f, 1 - d / 1.5f));
            mPaint.setAlpha(alpha);
            float cy = unit * i + unit / 2;
            mPath.reset();
            // The chevron goes from the upper left, down to the centre point, and up to the upper
            // right; it is half as tall as its half-width.
            mPath.moveTo(w / 2 - half, cy - half / 2);
            mPath.lineTo(w / 2, cy + half / 2);
            mPath.lineTo(w / 2 + half, cy - half / 2);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
