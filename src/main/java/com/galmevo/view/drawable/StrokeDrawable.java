/*
 * Draws a filled circle with an optional ring around it, centred in the bounds, with a diameter
 * equal to the shorter side. The setters only store values, which apply on the next draw because
 * nothing here invalidates the drawable.
 */
package com.galmevo.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class StrokeDrawable extends Drawable {

    private int mSolidColor;            // 填充颜色
    private int mStrokeSize;            // 前景笔触宽度
    private int mStrokeColor;           // 前景颜色


    private Paint mPaint;

    public StrokeDrawable(int strokeColor, int strokeSize, int solidColor){
        mSolidColor = solidColor;
        mStrokeColor = strokeColor;
        mStrokeSize = strokeSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    /**
     * 设置描边宽度
     * @param width 宽度
     */
    public void setStrokeSize(int width) {
        mStrokeSize = width;
    }
    /**
     * 设置填充颜色
     */
    public void setSolidColor(int color) {
        mSolidColor = color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect mRect = getBounds();
        // The canvas is translated to the centre, so the circles are drawn at (0, 0); restore
        // undoes the translation.
        canvas.save();
        canvas.translate(mRect.centerX(), mRect.centerY());
        int radius = Math.min(mRect.width(), mRect.height()) / 2;

        //画填充圆及描边
        mPaint.setColor(mSolidColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeSize);
        // Example: bounds 100×60 with stroke 4 give radius 30 and a fill of radius 26. The ring is
        // centred at 28 with width 4, covering 26 to 30, so its outer edge touches the bounds.
        canvas.drawCircle(0, 0, radius - mStrokeSize, mPaint);
        // The ring is skipped at zero width, because a STROKE paint of width 0 draws a hairline.
        if (mStrokeSize != 0) {
            mPaint.setColor(mStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(0, 0, radius - mStrokeSize * 0.5f, mPaint);
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

}
