/*
 * Draws a usage percentage as a ring: a faint full circle as the track and a bright round-capped
 * arc over it whose sweep is proportional to the value. setValue clamps and stores the percentage
 * and asks for a redraw. onDraw recomputes the size, stroke width and position from the current
 * size and padding on every pass, so the ring follows layout changes without extra state.
 */
package com.galmevo.homeserver.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 家庭服务器面板: 圆环表示磁盘使用百分比, 底环为总容量, 亮环为已使用部分(从顶部顺时针)
 */
public class HomeServerPanelView extends View {
    private static final int MAX_VALUE = 100;
    private static final float START_ANGLE = -90F;
    private static final float STROKE_SCALE = 0.08F;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mValue;

    public HomeServerPanelView(Context context) {
        this(context, null);
    }

    public HomeServerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(0x33ffffff);
        mValuePaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setStrokeCap(Paint.Cap.ROUND);
        mValuePaint.setColor(0xffffffff);
    }

    /**
     * 设置使用百分比, 超出0~100时按边界显示
     */
    public void setValue(int percent) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0, and the sweep never goes past one
        // full turn or backwards.
        mValue = Math.max(0, Math.min(MAX_VALUE, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side of the padded content area so it stays circular, and
        // nothing is drawn when the padding leaves no room.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Stroke is 8% of the ring size, so a 200 px ring gets a 16 px stroke.
        float stroke = size * STROKE_SCALE;
        mBgPaint.setStrokeWidth(stroke);
        mValuePaint.setStrokeWidth(stroke);
        // Centers the square in the content area and insets it by half the stroke, because a
        // stroke is drawn centered on its path and would otherwise be cut off at the edges.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        mRect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        // The arc starts at -90 degrees, the top, and runs clockwise; a value of 25 sweeps 360 *
        // 25 / 100 = 90 degrees.
        canvas.drawArc(mRect, START_ANGLE, 360F * mValue / MAX_VALUE, false, mValuePaint);
    }
}
