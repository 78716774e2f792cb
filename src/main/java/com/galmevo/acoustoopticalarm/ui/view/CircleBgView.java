/*
 * Draws a circular backdrop of concentric discs centred in the view, coloured by a status index
 * set through setStatus. onMeasure fixes the size and, through initViewSize, derives every radius
 * as a fraction of half the shorter side. onDraw moves the origin to the centre and paints the
 * discs from largest to smallest, so each one covers the middle of the one before. The outer band
 * uses a sweep gradient built on each draw from the status's row of mRingInnerColor. The centre
 * disc takes the status's entry in mCenterRingInnerColor.
 */
package com.galmevo.acoustoopticalarm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleBgView extends View {

    private int[] mCenterRingInnerColor;
    private int mCenterRingOuterColor;


    private int mCenterRingShadowColor;

    private int[][] mRingInnerColor;


    private int mRingShadowColor;

    private float mCenterRingInnerRadius;
    private float mCenterRingOuterRadius;
    private float mCenterRingShadowRadius;
    private float mRingInnerRadius;
    private float mRingShadowRadius;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Used directly as an index into both colour tables, so only values 0 to 2 draw without an
     * ArrayIndexOutOfBoundsException.
     */
    private int mStatus = STATUS_SOUND_ALARM;
    public static final int STATUS_SOUND = 0;
    public static final int STATUS_SOUND_ALARM = 1;
    public static final int STATUS_LIGHT = 2;
    private Paint mPaint;

    public CircleBgView(Context context) {
        super(context);
        init();
    }

    public CircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = measureWidth(widthMeasureSpec);
        mViewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
        initViewSize(mViewWidth, mViewHeight);
    }

    private int measureWidth(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    private int measureHeight(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }


    /**
     * Both measure methods pass a preferred size of 0, so AT_MOST and UNSPECIFIED specs yield 0
     * and the view only gets a nonzero size from an EXACTLY spec.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        drawCircleRingBg(canvas);
        canvas.restore();
    }

    /**
     * 绘制环形背景
     */
    private void drawCircleRingBg(Canvas canvas) {
        canvas.save();
        mPaint.setColor(mRingShadowColor);
        // Painted first and widest; the smaller discs drawn after it leave only the band between
        // 0.81 and 0.86 of the half side visible.
        canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
        mPaint.reset();
        mPaint.setAntiAlias(true);

        mPaint.setShader(buildOuterShader(mStatus));
        canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);

        // A set shader overrides the paint colour, so the paint is reset here; without it the
        // following solid discs would keep showing the gradient.
        mPaint.reset();
        mPaint.setAntiAlias(true);

        mPaint.setColor(mCenterRingShadowColor);
        canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);

        mPaint.setColor(mCenterRingOuterColor);
        canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);

        mPaint.setColor(mCenterRingInnerColor[mStatus]);
        canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);

        canvas.restore();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // 设置颜色
        mCenterRingInnerColor = new int[]{0xFF49E4A4, 0xFFEF3C4F, 0xFFEDAA7C};
        mCenterRingOuterColor = 0xFFFFFFFF;
        mCenterRingShadowColor = 0x1A000000;
        mRingInnerColor = new int[][]{{0xFF00C9FF, 0xFF49E4A4, 0xFF92FE9D},
                {0xFFDD2476, 0xFFEF3C4F, 0xFFFF542F},
                {0xFFF1DF65, 0xFFEDAA7C, 0xFFFFA69E}};
        mRingShadowColor = Color.parseColor("#1a000000");
    }


    private void initViewSize(int mViewWidth, int mViewHeight) {
        // Returns only when both sides are non-positive; a zero on one side still runs and, being
        // the shorter side, makes every radius 0.
        if (mViewWidth <= 0 && mViewHeight <= 0) {
            return;
        }
        // Example: a 400 by 600 view gives 200, so the discs get radii 106, 110, 114, 162 and 172.
        float standardHeight = mViewWidth > mViewHeight ? mViewHeight / 2 : mViewWidth / 2;
        mCenterRingInnerRadius = standardHeight * 0.53f;
        mCenterRingOuterRadius = standardHeight * 0.55f;
        mCenterRingShadowRadius = standardHeight * 0.57f;
        mRingInnerRadius = standardHeight * 0.81f;
        mRingShadowRadius = standardHeight * 0.86f;
    }

    /**
     * 构建内层渐变效果
     */
    private Shader buildOuterShader(int status) {
        int rootColor = mRingInnerColor[status][0];
        int startColor = mRingInnerColor[status][1];
        int colorThere = mRingInnerColor[status][2];
        int colorFive = mRingInnerColor[status][2];
        int endColor = mRingInnerColor[status][1];
        int colorSeven = mRingInnerColor[status][0];

        // The stops run c0, c1, c2, c2, c1, c0, so the gradient ends on the colour it starts with
        // and shows no seam where the sweep closes.
        final int[] colors = {rootColor, startColor, colorThere, colorFive, endColor, colorSeven};
        Shader shader = new SweepGradient(0, 0, colors, null);

        //将渐变逆时针旋转90°
        Matrix matrix = new Matrix();
        // A sweep gradient starts at the positive x axis; turning it by -90 degrees moves that
        // start to the top of the circle.
        matrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    public void setStatus(int status) {
        mStatus = status;
        // postInvalidate lets this be called from a non-UI thread; the new index is read on the
        // next onDraw.
        postInvalidate();
    }
}
