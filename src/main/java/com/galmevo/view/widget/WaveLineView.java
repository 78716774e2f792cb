/*
 * Draws two stroked wave lines across the view and scrolls them left to animate them. Sizes are
 * read lazily on the first draw that has a nonzero measured width; each Wave then builds a fixed
 * curve once, and its own endless animator shifts it left by up to one wave width, invalidating
 * the view on every frame. onDraw copies each wave's shifted curve into one shared Path and
 * strokes it, first in a light and then in a darker translucent white. If no draw has created the
 * waves by the time start's posted task runs, nothing starts.
 */
package com.galmevo.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.wukit.tools.system.SysUtils;

public class WaveLineView extends View {

    // 浅色的波浪颜色
    private static final int WAVE_COLOR_1 = 0x45FFFFFF;
    // 深色的波浪颜色
    private static final int WAVE_COLOR_2 = 0xA5FFFFFF;

    private int mWidth = 0;
    private int mHeight = 0;
    private Wave mWave1;
    private Wave mWave2;

    private Paint mWavePaint;

    private Path mWavePath;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only once: a nonzero mWidth marks setup as done. A zero measured width leaves mWidth at
     * 0, so the next draw tries again.
     */
    private void init() {
        if (mWidth != 0) {
            return;
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (mWidth == 0) {
            return;
        }
        mWavePath = new Path();
        mWave1 = new Wave(mWidth, mHeight);
        mWave2 = new Wave(mWidth, mHeight);
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(SysUtils.Dimen.dp2px(1.0f));
        mWave1.setDuration(2000);
        // Shifting the second wave left by a third of a wave width puts the two lines out of
        // phase. For example, a 400 px view gives a wave width of 100, so this shift is about -33
        // px.
        mWave2.offsetX(-mWave2.mWaveWidth / 3);
        mWave2.setDuration(2000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init();
        if (mWidth == 0) {
            return;
        }
        // Both waves write into the same mWavePath, so each one must be drawn before the next
        // getPath overwrites it.
        mWave1.getPath(mWavePath);
        mWavePaint.setColor(WAVE_COLOR_1);
        canvas.drawPath(mWavePath, mWavePaint);
        mWave2.getPath(mWavePath);
        mWavePaint.setColor(WAVE_COLOR_2);
        canvas.drawPath(mWavePath, mWavePaint);
    }

    public void start() {
        post(new Runnable() {

            @Override
            public void run() {
                if (mWave1 != null) {
                    mWave1.start();
                }
                if (mWave2 != null) {
                    mWave2.start();
                }
            }
        });
    }

    /**
     * Cancelling leaves each wave's last offset in mCurAnimValue, so the lines freeze where they
     * stopped rather than jumping back.
     */
    public void stop() {
        if (mWave1 != null) {
            mWave1.stop();
        }
        if (mWave2 != null) {
            mWave2.stop();
        }
    }

    /**
     * 波是通过不断平移预先画好的波 Path 来实现的。
     */
    private class Wave {
        /**
         * Only the initial duration; setDuration can replace it.
         */
        private static final int SF_DURATION = 2000;
        // 宽度平分份数
        private static final int SF_NUM_OF_WIDTH = 4;
        // 高度平分份数。
        private static final int SF_NUM_OF_HEIGHT = 4;
        private Path mPath;
        private ValueAnimator mAnim;
        private Matrix mMatrix;
        // 波的宽度。
        private float mWaveWidth;
        // 当前波动的距离
        private float mCurAnimValue;
        // 波的最高高度
        private float mWaveHeight;

        public Wave(int width, int height) {
            // Integer division: a 400x200 view gives a wave width of 100 and a height value of 50.
            mWaveWidth = width / SF_NUM_OF_WIDTH;
            mWaveHeight = height / SF_NUM_OF_HEIGHT;
            mPath = new Path();
            mMatrix = new Matrix();
            // One quarter of a wave width, e.g. 25. Each loop pass adds two curves of two segments
            // each, so one pass spans one wave width. The eight passes cover 800 px, twice the
            // view width, which leaves room for the leftward shifts.
            float segment = (float) mWaveWidth / SF_NUM_OF_WIDTH;
            mPath.moveTo(0, height / 2);
            for (int i = 0; i < 8; i++) {
                mPath.rQuadTo(1 * segment, mWaveHeight, 2 * segment, 0);
                mPath.rQuadTo(1 * segment, -mWaveHeight, 2 * segment, 0);
            }
            // The animated value runs from 0 to one wave width and is negated below. Because the
            // curve repeats every wave width, the restart jumps to an identical picture, so the
            // loop looks seamless.
            mAnim = ValueAnimator.ofFloat(0f, mWaveWidth);
            mAnim.setInterpolator(new LinearInterpolator());
            mAnim.setRepeatCount(ValueAnimator.INFINITE);
            mAnim.setRepeatMode(ValueAnimator.RESTART);
            mAnim.setDuration(SF_DURATION);
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The value is negated to move the curve left: halfway through a 2000 ms cycle
                    // with a wave width of 100, the value is -50.
                    mCurAnimValue = -((Float) animation.getAnimatedValue());
                    invalidate();
                }
            });
        }

        /**
         * 沿X轴平移Path，用于实现两条波之间的差异感，以及动画的起始位置。
         */
        public void offsetX(float dx) {
            // This changes mPath itself, so the shift is permanent, and the animation offset
            // applied in getPath adds on top of it.
            mMatrix.setTranslate(dx, 0);
            mPath.transform(mMatrix);
        }

        public void setDuration(int duration) {
            mAnim.setDuration(duration);
        }

        public void getPath(Path path) {
            // Writes the shifted copy into the caller's path and leaves mPath unchanged, so the
            // offsets don't build up from frame to frame.
            mMatrix.setTranslate(mCurAnimValue, 0);
            mPath.transform(mMatrix, path);
        }

        public void start() {
            mAnim.start();
        }

        public void stop() {
            mAnim.cancel();
        }
    }
}
