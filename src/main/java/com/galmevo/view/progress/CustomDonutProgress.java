/*
 * Draws a circular progress ring as a faint full circle with a white arc over it. The arc starts
 * at the top, and its sweep is proportional to progress over max. setMax and setProgress clamp
 * their input and redraw.
 */
package com.galmevo.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度: 底环上自顶端顺时针画出进度弧
 */
public class CustomDonutProgress extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress = 0;

    public CustomDonutProgress(Context context) {
        this(context, null);
    }

    public CustomDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(stroke);
        mBgPaint.setColor(0x33FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
    }

    /** 最大值, 不大于0时按1 */
    public void setMax(int max) {
        mMax = Math.max(1, max);
        invalidate();
    }

    /** 当前进度, 超出0~max时取边界 */
    public void setProgress(int progress) {
        // Clamped against the current max, so max should be set first; a progress set before it
        // may be cut to the old max.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rect is inset by half the stroke so the ring's outer edge touches the square's edge
        // instead of being clipped.
        float half = mBgPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(mRect, mBgPaint);
        // -90 degrees is 12 o'clock; 25 of 100 gives a sweep of 90 degrees, ending at 3 o'clock.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
