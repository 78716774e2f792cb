/*
 * Draws three themed, concentric stroked circles behind its children and lays those children out
 * by hand. onMeasure stores the shorter side and a circle center at half the width and 58% of the
 * height. dispatchDraw and onLayout both read these fields, so they depend on measurement having
 * run first. Child 0 is placed at the top-left corner, and every other visible child becomes a
 * square centered on the circles.
 */
package com.galmevo.camera2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;

public class LnkgCameraAngleView extends RelativeLayout{

    /** 全角背景尺寸与实际尺寸比例 */
    private static final double CENTER_SIZE = 0.63;
    /** 全角背景上距与实际尺寸比例 */
    private static final double CENTER_Y = 0.580;
    /** 最外圈圆直径与实际尺寸比例 */
    private static final double SIZE_180 = 0.63;
    /**
     * Halved diameter ratio, so it is a radius factor: size 1000 gives a radius of 105.
     */
    private static final double SIZE_30 = 0.210 / 2;
    /**
     * Also a radius factor: size 1000 gives a radius of 70.
     */
    private static final double SIZE_20 = 0.140 / 2;
    /** 360度对应按钮距离顶点距离 */
    private static final double CENTER_T = 0.266;

    private Paint mPaint;

    private int mColor, mCircalColor;
    float centerx, centerY;
    private float size;

	public LnkgCameraAngleView(Context context) {
        this(context,null);
    }

    public LnkgCameraAngleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LnkgCameraAngleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // The shorter side is used so the circles and centered children fit in both directions.
        size = width > height ? height : width;
        centerx = width / 2;
        // The center sits below the middle: a height of 1000 puts it at y = 580.
        centerY = (float) (height * CENTER_Y);
    }

    private void init() {
        mPaint = new Paint();
        mColor = ThemeManager.getColor(R.color.camr2_angle_text);
        mCircalColor = ThemeManager.getColor(R.color.camr2_circal_angle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background color is reapplied on every draw pass.
        setBackgroundColor(mColor);
        double size30 = size * SIZE_30;
        // SIZE_180 is a diameter ratio, so it is halved here: size 1000 gives a radius of 315.
        double size180 = size * SIZE_180 / 2;
        double size20 = size * SIZE_20;
        mPaint.setColor(mCircalColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerx, centerY, (float)size180, mPaint);
        canvas.drawCircle(centerx, centerY, (float)size30, mPaint);
        canvas.drawCircle(centerx, centerY, (float)size20, mPaint);
        // Children are drawn after the circles, so they appear on top.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int top = (int) (size * CENTER_T);
        int w = (int) (size * CENTER_SIZE);
        int h = (int) (size * CENTER_SIZE);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int measureWidth = child.getMeasuredWidth();
            
            /** 0 必须是按钮并且第一个 */
            if (i == 0) {
                if (child.getVisibility() != View.GONE){
                    // With size 1000, the first child spans from y = 0 to 266.
                    child.layout(0, 0, measureWidth, top);
                }
            } else {
                if (child.getVisibility() != View.GONE){
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    params.width = w;
                    params.height = h;
                    child.setLayoutParams(params);

                    // For size 1000 and center (500, 580), the bounds are 185..815 horizontally
                    // and 265..895 vertically.
                    child.layout((int) (centerx - w / 2), (int) (centerY - h / 2), (int) (centerx + w / 2), (int) (centerY + h / 2));
                }
            }
        }
    }
}
