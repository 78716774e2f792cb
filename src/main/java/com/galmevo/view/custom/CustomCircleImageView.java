/*
 * Draws the image clipped to a circle, optionally over a filled background circle and under a
 * border ring. Everything is sized from the smaller side of the view: the background fills that
 * circle, the image is clipped and scaled into a smaller circle inset by border width plus
 * padding, and the border stroke is drawn last so it lies on top of the image edge. Each setter
 * clamps negative sizes to 0 and redraws.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形图片: 图片裁成圆形, 可带底色圆和边框环
 */
public class CustomCircleImageView extends AppCompatImageView {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mBorderWidth = 0;
    private int mCircleBgColor = 0;
    /** 图片与边框(或圆边)之间的距离 */
    private int mPaddings = 0;

    public CustomCircleImageView(Context context) {
        this(context, null);
    }

    public CustomCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /** 边框宽度(px) */
    public void setBorderWidth(int width) {
        mBorderWidth = Math.max(0, width);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        invalidate();
    }

    /** 圆形底色, 0不画 */
    public void setCircleBgColor(int color) {
        mCircleBgColor = color;
        mBgPaint.setColor(color);
        invalidate();
    }

    /** 图片四周留空(px) */
    public void setPaddings(int paddings) {
        mPaddings = Math.max(0, paddings);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller side sets the radius, so a non-square view still gets a round picture
        // centred in it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A color of 0 is fully transparent, so it serves as the "no background" value and the
        // circle is skipped.
        if (mCircleBgColor != 0) {
            canvas.drawCircle(cx, cy, radius, mBgPaint);
        }
        // Example: a 100 px view with border 4 and padding 6 gives radius 50 and image radius 40;
        // when border plus padding reach the radius, no image is drawn at all.
        float imageRadius = radius - mBorderWidth - mPaddings;
        if (imageRadius > 0) {
            // The clip and scale are undone afterwards so the border ring below is drawn at full
            // size and unclipped.
            int save = canvas.save();
            mClipPath.reset();
            mClipPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            if (mPaddings > 0 || mBorderWidth > 0) {
                // The image shrinks into the circle inside the border and padding.
                float scale = imageRadius / radius;
                canvas.scale(scale, scale, cx, cy);
            }
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        if (mBorderWidth > 0 && mBorderPaint.getColor() != 0) {
            // A stroke is centred on its path, so a radius of 50 - 4/2 = 48 puts a 4 px ring on
            // 46..50, just inside the view.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
