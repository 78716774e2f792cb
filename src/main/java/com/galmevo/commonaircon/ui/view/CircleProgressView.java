/*
 * A custom View that draws a ring progress indicator with a large centred main text and a smaller
 * sub text to its right. init scales the default sizes by screen density, then sets the initial
 * texts. Each text setter measures its font metrics only when the text changes and caches them, so
 * onDraw just reads the cached values. Progress is kept as a float from 0 to 100 in
 * mLocalProgress. The public anim methods start a ValueAnimator; on each frame it updates the
 * progress, sets the main text to the integer value and invalidates. onDraw builds the ring
 * rectangle on first use, draws the text, then draws the ring.
 */
package com.galmevo.commonaircon.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.base.api.UiShareData;
import com.galmevo.commonaircon.R;

public class CircleProgressView extends View {

    private static final boolean DEBUG = false;

    private static final float NUM_TEXT_PADDING_TOP_SCALE = 0.25f;      // 副字体基于高度缩放的顶部间距比例


    private float mStrokeWidth = 12f;                           // 画笔宽度
    private float mCircleRadius = 62f;                          // 半径, 该半径没有包含画笔宽度
    private Paint mProgressPaint;
    private TextPaint mTextPaint;
    private int mMaxProgress = 100;                             // 进度最大值
    private int mMinProgress = 0;                               // 进度最小值
    private int mProgressBgColor;

    private int mMainTextSize = 45;                             // 字体大小, 单位像素
    private int mSubTextSize = 21;                              // 字体大小, 单位像素
    private String mMainText = "";
    private String mSubText = "";
    /**
     * The currently drawn progress, stored as a float so animation frames between whole values
     * draw smoothly. It is multiplied by 3.6 to get degrees, so 100 becomes a full 360.
     */
    private float mLocalProgress;
    /**
     * Created lazily by initProgressSize from the measured size and reused on later draws.
     */
    private RectF mCircleRectF;
    /**
     * Replaced by a new instance on each resetAnim call.
     */
    private ValueAnimator mValueAnimator;

    /** 主字体的基线偏移 */
    private float mMainBaseline;
    /** 主字体绘制的宽度 */
    private float mMainTextDrawWidth;
    /** 主字体绘制的高度 */
    private float mMainTextDrawHeight;
    /** 副字体的基线 */
    private float mSubBaseline;
    /** 副字体绘制的宽度 */
    private float mSubTextDrawWidth;
    /** 副字体绘制的高度 */
    private float mSubTextDrawHeight;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init must run after super so that getResources works.
        init(context, attrs);
    }

    /**
     * Order matters here. The text paint must exist and the text sizes must already be
     * density-scaled before setMainProgressText and setSubProgressText measure with them.
     * initProgressPaint must then read the already scaled stroke width.
     */
    private void init(Context context, AttributeSet attrs) {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);

        // 根据屏幕密度调整显示大小
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2 the stroke becomes 24 px, the radius 124 px, the main text 90 px
        // and the sub text 42 px.
        mStrokeWidth *= density;
        mCircleRadius *= density;
        mMainTextSize = Math.round(mMainTextSize * density);
        mSubTextSize = Math.round(density * mSubTextSize);

        // Ring background colour from the theme, falling back to 0x20000000 if the attribute is
        // not resolved.
        mProgressBgColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_icon_disable, 0x20000000);

        setMainProgressText("10");
        setSubProgressText("%");

        initProgressPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Builds the rectangle only when it is still null; later calls return at once.
        initProgressSize();
        drawProgressText(canvas);
        drawProgress(canvas);
    }

    private void drawProgressText(Canvas canvas) {
        final float midHeight = canvas.getHeight() / 2.0f;
        final float midWidth = canvas.getWidth() / 2.0f;

        // 主字体
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(mMainTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        // mMainBaseline is (top + bottom) / 2 of the font metrics. Subtracting it places the
        // baseline so the glyph box's top is at midHeight minus half its height, which centres the
        // box vertically.
        canvas.drawText(mMainText, midWidth, midHeight - mMainBaseline, mTextPaint);

        // 副字体
        mTextPaint.setTextSize(mSubTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        final float mainTextHeight = mMainTextDrawHeight;
        final float padding = mSubTextDrawHeight * NUM_TEXT_PADDING_TOP_SCALE;
        // With CENTER alignment the x value is the sub text's centre. Adding half of each width
        // puts its left edge at the main text's right edge; for example, main width 50 and sub
        // width 20 gives midWidth + 35.
        final float floatLeft = midWidth + mMainTextDrawWidth / 2.0f + mSubTextDrawWidth / 2.0f;
        // baseTop is the main text box's top edge moved down by 25% of its height.
        final float baseTop = midHeight - mainTextHeight / 2.0f + mainTextHeight * NUM_TEXT_PADDING_TOP_SCALE;
        // mSubBaseline is fm.top, which is negative. Subtracting it makes the sub text box's top
        // fall at baseTop minus 25% of the sub text height.
        final float top = baseTop - padding - mSubBaseline;
        canvas.drawText(mSubText, floatLeft, top, mTextPaint);
    }

    /**
     * 设置进度条主显示文本
     *
     * @param text 传null则不处理
     */
    private void setMainProgressText(@NonNull String text) {
        if (text == null) {
            return;
        }
        // Metrics are recalculated only when the text changes, and always at mMainTextSize. This
        // leaves the paint at main size, which drawProgressText resets anyway.
        if (!mMainText.equals(text)) {
            mTextPaint.setTextSize(mMainTextSize);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            mMainBaseline = (fm.top + fm.bottom) / 2.0f;
            mMainTextDrawWidth = mTextPaint.measureText(text);
            mMainTextDrawHeight = fm.bottom - fm.top;
            mMainText = text;
        }
    }

    /**
     * 设置进度条副显示文本
     *
     * @param text 传null则不处理
     */
    private void setSubProgressText(@NonNull String text) {
        if (text == null) {
            return;
        }
        if (!mSubText.equals(text)) {
            mTextPaint.setTextSize(mSubTextSize);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Stores the distance from baseline to box top, a negative value, for use in the
            // vertical placement in drawProgressText.
            mSubBaseline = fm.top;
            mSubTextDrawWidth = mTextPaint.measureText(text);
            mSubTextDrawHeight = fm.bottom - fm.top;
            mSubText = text;
        }
    }

    private void drawProgress(Canvas canvas) {
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(mProgressBgColor);
        // The background radius is mCircleRadius + mStrokeWidth / 2, which is half the rectangle's
        // width. The full circle therefore lies on the same stroke band as the arc.
        canvas.drawCircle(mCircleRectF.centerX(), mCircleRectF.centerY(), mCircleRadius + mStrokeWidth / 2.0f, mProgressPaint);

        mProgressPaint.setColor(Color.WHITE);
        // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise; progress 25 sweeps 90
        // degrees.
        canvas.drawArc(mCircleRectF, -90, mLocalProgress * 3.6f, false, mProgressPaint);
    }

    private void initProgressPaint() {
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initProgressSize() {
        if (mCircleRectF == null) {
            // The side is the diameter plus one stroke width, so the stroke fits inside.
            // Subtracting it from the measured size and halving centres the square.
            final float width = mCircleRadius * 2 + mStrokeWidth;
            mCircleRectF = new RectF();
            mCircleRectF.left = (getMeasuredWidth() - width) * 0.5f;
            mCircleRectF.top = (getMeasuredHeight() - width) * 0.5f;
            mCircleRectF.right = mCircleRectF.left + width;
            mCircleRectF.bottom = mCircleRectF.top + width;
        }
    }

    private int getProgress() {
        // Casts toward zero, so an animation frame at 42.9 reports 42.
        return (int) mLocalProgress;
    }

    private void setProgress(int progress) {
        // Values outside the min and max range are ignored without change.
        if (progress < mMinProgress || progress > mMaxProgress) {
            return;
        }
        float localProgress = (float) progress;
        if (localProgress != mLocalProgress) {
            // Posts a redraw only when the value differs; the draw runs later and sees the value
            // assigned below.
            postInvalidate();
        }
        mLocalProgress = localProgress;
    }

    /**
     * 使用自定义动画来动态设置进度数据
     *
     * @param progress 目标值
     */
    public void setProgressWithAnim(int progress) {
        if (progress < mMinProgress || progress > mMaxProgress) {
            return;
        }

        // Compares against the current float value, so an animation frame that is exactly on the
        // target does not restart. The fixed duration is 300 ms.
        if (progress != mLocalProgress) {
            resetAnim(progress, 300L);
        }
    }

    /**
     * 设置进度, 使用指定的时长来改变进度条
     *
     * @param progress 目标值
     * @param delay    时长
     */
    public void setAutoProgressWithAnim(int progress, long delay) {
        // The delay argument is used as the animation duration in milliseconds.
        if (progress < mMinProgress || progress > mMaxProgress) {
            return;
        }

        if (progress != mLocalProgress) {
            resetAnim(progress, delay);
        }
    }

    public void stopAnim() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    private void resetAnim(int progress, long delay) {
        // Cancels a running animation so that two animators never write mLocalProgress at once.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
        // Starts from the current mLocalProgress, so an interrupted animation continues from the
        // drawn position instead of jumping.
        mValueAnimator = ValueAnimator.ofFloat(mLocalProgress, progress);
        mValueAnimator.setDuration(delay);
        mValueAnimator.setInterpolator(new DecelerateInterpolator());
        mValueAnimator.setRepeatCount(0);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLocalProgress = value;
                // Only the integer part is shown. setMainProgressText re-measures only when that
                // integer changes.
                setMainProgressText(String.valueOf((int) value));
                invalidate();
            }
        });
        mValueAnimator.start();
    }
}
