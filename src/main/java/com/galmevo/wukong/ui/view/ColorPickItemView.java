/*
 * Draws a round color swatch. It has a filled circle in the main color with a grey shadow, a white
 * center dot, and, while animating, a rotating sweep-gradient ring. onMeasure derives every radius
 * from the smaller side, and setMainColor picks the fill, shadow and ring colors. startRotateAnim
 * and stopRotateAnim post runnables that step the angle and the dot radius every 10 ms and
 * invalidate, so onDraw repaints from that shared state. Until setMainColor runs, mMainColor and
 * shadowColor are 0, which is transparent.
 */
package com.galmevo.wukong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukong.R;

public class ColorPickItemView extends View {
    private final int POST_REFRESH_DELAY = 10;
    private final float ROTATE_ANGLE_SPACE = 3.6f;
    private final double SIZE_SMALL_CIRCAL = 0.375;
    private final double SIZE_MAIN = 0.89;
    private final double SIZE_OUT_CIRCAL = 0.96;

    private int mSize;// 宽高

    private Paint mPaint;
    private Paint mAnimPaint;
    private int mMainColor;// 主颜色
    private int mHeight;// view高
    private int mWidth;// view宽
    private int shadowColor;// 阴影颜色
    private int circleColor;// 大圆颜色
    private int mMaxRadis;// 最大半径
    private int mMinRadis;// 最小半径
    private int mRotateRaius;// 旋转半径
    private int mAnimShaderColor = 0xFFFF0000;
    private boolean mShowAnim = false;

    private int mAnimRaius;// 动画半径
    private float mRoundAngle = 0;

    private Matrix mShaderMatrix;
    private Interpolator mInterpolator;

    /**
     * Each tick adds 3.6 degrees, so a turn takes 100 ticks and wraps to 0 at 360. It also shrinks
     * the dot while it is above mMinRadis and reposts itself until removed. mAnimRaius is an int,
     * so the compound subtraction truncates: 16 becomes 12.4, stored as 12, then 8.4, stored as 8,
     * so each step drops by 4.
     */
    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            if(mAnimRaius > mMinRadis) {
                mAnimRaius -= ROTATE_ANGLE_SPACE;
            }
            invalidate();
            if (mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_DELAY);
                mRoundAngle = 0;
            }else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    /**
     * Grows the dot back and reposts only while it is at most mMaxRadis, so this chain ends by
     * itself. With truncation the steps go 8, 11, 14, 17, ending at the first value above a
     * maximum of 16.
     */
    private Runnable mStopAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            if(mAnimRaius <= mMaxRadis) {
                mAnimRaius += ROTATE_ANGLE_SPACE;
                invalidate();
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    /**
     * Both runnables are removed first so only one chain posts ticks, and the mShowAnim guard
     * turns repeated calls into no-ops.
     */
    public void startRotateAnim() {
        if (!mShowAnim) {
            mShowAnim = true;
            removeCallbacks(mStopAnimRunnable);
            removeCallbacks(mRoundAnimRunnable);
            postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
        }
    }

    public void stopRotateAnim() {
        if (mShowAnim) {
            mShowAnim = false;
            removeCallbacks(mStopAnimRunnable);
            removeCallbacks(mRoundAnimRunnable);
            postDelayed(mStopAnimRunnable, POST_REFRESH_DELAY);
        }
    }

    public ColorPickItemView(Context context) {
        super(context, null);
        init();
    }

    public ColorPickItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ColorPickItemView(Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mAnimPaint = new Paint();
        mShaderMatrix = new Matrix();
        mAnimPaint.setAntiAlias(true);
        mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
        mAnimPaint.setStyle(Paint.Style.STROKE);
        mAnimPaint.setStrokeWidth(3);

        mInterpolator = new LinearInterpolator();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mSize = mHeight > mWidth ? mWidth : mHeight;// 取宽高中最小的一边
        // Example: 200×100 px gives a side of 100 and mRotateRaius 96, which is drawn as a
        // diameter (radius 48). mSize then becomes 89, mMaxRadis is (89/2 = 44) × 0.375, giving
        // 16, and mMinRadis is 8.
        mRotateRaius = (int)(mSize * SIZE_OUT_CIRCAL);
        mSize = (int) (mSize * SIZE_MAIN);
        mMaxRadis = (int) (mSize / 2 * SIZE_SMALL_CIRCAL);
        mMinRadis = mMaxRadis / 2;

        mAnimRaius = mMaxRadis;// 初始缩放到最大，再缩放到最小到最大
    }

    public void setMainColor(int mainColor) {
        mMainColor = mainColor;
        // circleColor is set here only for white and is 0 otherwise. While it is 0 the ring takes
        // the main color.
        if (mMainColor == Color.WHITE) {
            circleColor = ThemeManager.getColor(R.color.comm_main);
        } else {
            circleColor = 0;
        }
        // circleColor is assigned above first because setAnimColor reads it to choose the ring
        // color.
        setAnimColor(mMainColor);
        shadowColor = getResources().getColor(R.color.wukg_grey);
    }

    private void setAnimColor(int color) {
        if(circleColor != 0) {
            mAnimPaint.setColor(circleColor);
            mAnimPaint.setShader(buildAnimShader(circleColor));
        }else {
            mAnimPaint.setColor(color);
            mAnimPaint.setShader(buildAnimShader(color));
        }
        invalidate();
    }

    /**
     * The gradient is centred at (0,0) because drawing happens after the canvas is translated to
     * the view centre. The -90 degree rotation moves the sweep's start from 3 o'clock to 12
     * o'clock.
     */
    private Shader buildAnimShader(int pColor) {
        mShaderMatrix.reset();
        mShaderMatrix.setRotate(
                -90
        );
        // ANDing with 0x88ffffff keeps the RGB and cuts an opaque alpha down to 0x88.
        int trans_color = pColor & 0x88ffffff;
        // 透明白色渐变到指定颜色
        final int[] colors = new int[]{0x00ffffff, 0x00ffffff, trans_color, pColor};
        final SweepGradient shader = new SweepGradient(0, 0, colors, null);
        shader.setLocalMatrix(mShaderMatrix);
        return shader;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shadow layers on shapes such as these circles are drawn only in software rendering on
        // many Android versions, so the layer type is switched before painting.
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        drawBack(canvas, mShowAnim);
        if(mShowAnim) {
            drawRoundAnim(canvas);
        }
    }

    private void drawBack(Canvas canvas, boolean show) {
        canvas.save();
        // 调整位置
        canvas.translate(mWidth / 2, mHeight / 2);

        // 设置阴影
        mPaint.setShadowLayer(6, 0, 0, shadowColor);

        // 画大球
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMainColor);
        // While animating, the fill shrinks to mSize/2 (44 in the example) so the ring at radius
        // mRotateRaius/2 (48) lies outside it; otherwise the fill covers that radius.
        if(show) {
            canvas.drawCircle(0, 0, mSize / 2, mPaint);
        }else {
            canvas.drawCircle(0, 0, mRotateRaius / 2, mPaint);
        }

        // 画小球
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.comm_white));
        canvas.drawCircle(0, 0, mAnimRaius, mPaint);

        canvas.restore();
    }

    private void drawRoundAnim(Canvas canvas) {
        // The linear interpolator returns its input unchanged, so rotaAngle equals mRoundAngle.
        float rotaAngle = 360 * mInterpolator
                .getInterpolation(mRoundAngle / 360);

        canvas.save();

        // 调整位置
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(rotaAngle);

        canvas.drawCircle(0, 0, mRotateRaius / 2, mAnimPaint);

        canvas.restore();
    }

}
