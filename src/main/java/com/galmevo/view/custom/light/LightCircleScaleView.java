/*
 * Draws a filled circle centred in the view and, during page transforms, shrinks itself according
 * to its distance from a stored normal position. onDraw takes the radius from the smaller of
 * half-width and half-height less padding, and adds a grey ring only for opaque white.
 * onPageTransform rounds the offset to four decimals and maps it to a uniform scale between
 * mMinScale and 1. A normal position of 0 turns scaling off.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galmevo.view.widget.ITransformNormalPosition;

public class LightCircleScaleView extends AppCompatImageView implements ITransformNormalPosition {

    private Paint                  mPaint;
    private int                    mColor;
    private int                    mStrokeColor;
    private int                    mStrokeWidth;
    /** 尺寸变化的标准位置,为0时不缩放 */
    private float                  mPosition;
    /** 最小缩放倍数 */
    private float                  mMinScale;

    public LightCircleScaleView(Context context) {
        this(context, null);
    }

    public LightCircleScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 边框颜色
        mStrokeColor = 0xff808080;
        // 最小缩放因子
        mMinScale = 0.8f;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 边框宽度
        mStrokeWidth = Math.round(1 * getResources().getDisplayMetrics().density);
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public int getCircleColor() {
        return mColor;
    }

    public void setCircleColor(int color){
        mColor = color;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A colour of 0 (fully transparent) draws nothing beyond the image content.
        if (mColor == 0){
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;
        int cy = height / 2;
        int radiusX = cx - getPaddingLeft();
        // Example: a 100x80 view with padding 10 on each side gives radii 40 and 30, so 30 is
        // used.
        int radiusY = cy - getPaddingTop();
        // 宽高不一致时求最小的那个,避免显示出界
        radiusX = Math.min(radiusX, radiusY);
        // In the white case, the outer circle at full radius in the stroke colour is then covered
        // by the fill circle, which is mStrokeWidth smaller, leaving a ring of that width. Other
        // colours get the same smaller circle with no ring.
        mPaint.setColor(mColor);
        // 背景是白色需要添加边框
        if (mColor == 0xffffffff){
            // 填充边框颜色
            mPaint.setColor(mStrokeColor);
            canvas.drawCircle(cx, cy, radiusX, mPaint);
            // 设置回最初始颜色
            mPaint.setColor(mColor);
        }

        // 填充可编辑颜色
        canvas.drawCircle(cx, cy, radiusX - mStrokeWidth, mPaint);
    }

    public float getNormalPosition() {
        return mPosition;
    }

    @Override
    public void setNormalPosition(float pos) {
        mPosition = pos;
    }

    @Override
    public void onPageTransform(float position) {
        if (mPosition == 0) {
            return ;
        }
        // 获取当前位置的偏移量.
        float offset = formatPos(position - mPosition);
        actionScale(offset, mMinScale);
    }

    /** 动作: 大小缩放 */
    private void actionScale(float offset, float minValue) {
        // 尺寸缩放值,偏移超出(-1,1)范围时为最小值
        float scale = minValue;
        // With mMinScale 0.8: offset -0.5 gives 1 + 0.2*(-0.5) = 0.9, offset 0.5 gives 1 - 0.2*0.5
        // = 0.9, offset 0 gives 1, and offsets -1.2 or 1 fall to 0.8.
        if (offset < -1) {
            // <-1
        } else if (offset >= -1 && offset <= 0) {
            // -1~0
            scale = 1.0f + (1.0f - minValue) * offset;
        } else if (offset > 0 && offset < 1) {
            // 0~1
            scale = 1.0f + (minValue - 1.0f) * offset;
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    private float formatPos(float src) {
        // Rounds to four decimal places, e.g. 0.123456 becomes 1235/10000 = 0.1235.
        return Math.round(src * 10000) / (float)10000;
    }
}
