/*
 * Draws a square view as a disc filled with a tall vertical two-colour gradient inside a thin
 * translucent ring. onMeasure fixes the square's size, center and radius, setProgress turns a
 * progress value into a vertical shift of the gradient, and onDraw rebuilds the shifted gradient
 * on each frame. A self-posting runnable separately steps a rotation angle and forces redraws
 * while it is started.
 */
package com.galmevo.heatvalve.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.galmevo.wukit.tools.system.SysUtils;

public class HeatValveShowPanel extends View {

    private final int POST_REFRESH_DELAY = 10;
    private final int POST_REFRESH_STOP_SPACE = 3000;
    /**
     * Degrees added per step: one turn is 720 steps, so at 10 ms per step it takes at least 7.2
     * seconds, followed by the 3000 ms pause.
     */
    private final float ROTATE_ANGLE_SPACE = 0.5f;


    private Paint althCirclePaint;
    private Paint pathCirclePaint;
    private Paint mAnimPaint;
    private Paint mAnimHeaderPaint;
    private TextPaint mTextPaint;


    private int maxProgress = 100;
    private int minProgress = 0;
    private int progress = 0;

    private int endColor = 0xFFFC3556;
    private int startColor = 0xFFFFFF7F;

    private int strokeWidth = 4;

    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mViewSize = 0;
    private int mViewRadius = 0;

    private int mCenterX = 0;
    private int mCenterY = 0;

    private double mOffestY = 0;

    private String unit = "";

    private Interpolator mInterpolator;


    private int mAnimStrokeHeaderRadius = 2;
    private int mAnimRaius;

    private float mRoundAngle = 0.0f;
    /**
     * Reposts itself after every step, so once started it keeps running until stopRotateAnim
     * removes it.
     */
    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            invalidate();
            if (mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_STOP_SPACE);
                mRoundAngle = 0;
            } else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    public HeatValveShowPanel(Context context) {
        this(context, null);
    }

    public HeatValveShowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        pathCirclePaint = new Paint();
        pathCirclePaint.setAntiAlias(true);
        pathCirclePaint.setStyle(Paint.Style.FILL);

        althCirclePaint = new Paint();
        althCirclePaint.setAntiAlias(true);
        althCirclePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = SysUtils.Dimen.dp2px(context, 3f);

    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colour runs from endColor at y=0 to startColor ten view sizes further down and mirrors
        // beyond both ends, so a pixel's colour depends only on its distance from the gradient's
        // start.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, mViewSize * 10, endColor, startColor, Shader.TileMode.MIRROR);
        Matrix rotateMatrix = new Matrix();

        // The translation moves that start to mOffestY. Example with size 300: offset 150 puts it
        // at the disc center, while offset 2850 leaves the whole disc 2550 to 2850 pixels away,
        // near startColor.
        rotateMatrix.preTranslate(0, (float) mOffestY);
        linearGradient.setLocalMatrix(rotateMatrix);
        pathCirclePaint.setShader(linearGradient);
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius, pathCirclePaint);

        althCirclePaint.setColor(0x195B0116);
        althCirclePaint.setStrokeWidth(strokeWidth);
        // Half the stroke width is taken off the radius so the stroke, which is centred on the
        // path, stays inside the view.
        canvas.drawCircle(mCenterX, mCenterY, (mViewRadius - strokeWidth / 2), althCirclePaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = measureSize(widthMeasureSpec);
        mViewHeight = measureSize(heightMeasureSpec);
        // measureSize gives 0 for AT_MOST, so a wrap_content side keeps super's measurement and
        // leaves size, center and radius at their earlier values, which are 0 before any exact
        // measure.
        if (mViewWidth == 0 || mViewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The view is made square from the smaller side; the center comes from that square.
            mViewSize = Math.min(mViewWidth, mViewHeight);
            setMeasuredDimension(mViewSize, mViewSize);
            mCenterX = mViewSize / 2;
            mCenterY = mViewSize / 2;
            mViewRadius = mViewSize / 2;
        }
    }


    private int measureSize(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.EXACTLY) {
            result = size;

        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Reads mViewSize, so it must be called after measurement; a later onMeasure does not
     * recompute the offset.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // Integer division truncates before the result is widened, and equal max and min throw
        // ArithmeticException. Example: size 300 and range 0 to 100 give 2700 / 100 = 27 pixels
        // per unit.
        double angleScale = (mViewSize * 9) / (maxProgress - minProgress);
        double progressScale = maxProgress - progress;

        // Continuing the example, progress 40 gives 150 + 27 * 60 = 1770. Max gives just the
        // radius, 150, and min gives 2850, so higher progress brings the disc nearer to endColor.
        mOffestY = mViewRadius + angleScale * progressScale;

        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void startRotateAnim() {
        // Removing any pending post first keeps a single runnable queued, so repeated starts don't
        // multiply the step rate.
        stopRotateAnim();
        postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }

    public void stopRotateAnim() {
        removeCallbacks(mRoundAnimRunnable);
    }

    //重置旋转角度
    public void resetRotateAnim() {
        mRoundAngle = 0f;
    }


}
