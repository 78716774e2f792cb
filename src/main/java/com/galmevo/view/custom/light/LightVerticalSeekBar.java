/*
 * A vertical seek bar view that draws a translucent track, a bar filled from the bottom up to the
 * current progress, and a round thumb at that point. progressToY and yToProgress share the same
 * track geometry (getTrackTop and getTrackBottom), so drawing and touch agree on where a value
 * sits. Every setter and every touch step passes the value through clamp. When a bound changes,
 * the setter clamps the stored progress again. A touch sets the progress and redraws. The listener
 * hears only new values, plus one final call with isFinished true on release or cancel.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直的亮度条: 进度最小值~最大值(默认100), 自下而上填充, 顶端为圆形滑块. 拖动时回调进度, 松手时最后一次回调isFinished为true.
 * 可在滑块旁显示百分比, 暂停状态时进度变暗并在滑块上画暂停符号.
 */
public class LightVerticalSeekBar extends View {

    /**
     * Default for mMaxProgress. The percent text is progress scaled against whatever max is set,
     * not against this constant.
     */
    private static final int DEF_MAX_PROGRESS = 100;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared scratch rectangle reused by every draw call in onDraw, so no RectF is allocated per
     * frame.
     */
    private final RectF mRect = new RectF();
    /**
     * Screen density, used to turn the dp sizes (thumb radius, stroke width, measured size) into
     * pixels.
     */
    private final float mDensity;

    private int mMaxProgress = DEF_MAX_PROGRESS;
    private int mProgress = 0;
    /**
     * Lower bound kept by clamp: touches and setProgress cannot go below it. setMinProgress bounds
     * it to 0..mMaxProgress.
     */
    private int mMinProgress = 1;
    private boolean mDrawProgressText = false;
    private boolean mPaused = false;
    /**
     * Gets progressChangeListener calls from onTouchEvent only; setProgress never triggers it.
     */
    private OnProgressChangeListener mListener;

    public LightVerticalSeekBar(Context context) {
        this(context, null);
    }

    public LightVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBgPaint.setColor(0x33FFFFFF);
        mBarPaint.setColor(Color.WHITE);
        mThumbPaint.setColor(Color.WHITE);
        mThumbStrokePaint.setStyle(Paint.Style.STROKE);
        mThumbStrokePaint.setStrokeWidth(2 * mDensity);
        mThumbStrokePaint.setColor(0x33000000);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    /** 设置进度(不回调), 取值最小值~100 */
    public void setProgress(int progress) {
        // Clamped to mMinProgress..mMaxProgress. For example, with the defaults, 0 becomes 1 and
        // 150 becomes 100.
        mProgress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /** 最大进度, 默认100 */
    public void setMaxProgress(int maxProgress) {
        // A max of at least 1 keeps the divisions in progressToY, yToProgress and the percent text
        // away from zero.
        mMaxProgress = Math.max(1, maxProgress);
        mProgress = clamp(mProgress);
        invalidate();
    }

    /** 最小进度, 默认1 */
    public void setMinProgress(int minProgress) {
        // The stored progress is clamped again so it never stays under a raised minimum.
        mMinProgress = Math.max(0, Math.min(mMaxProgress, minProgress));
        mProgress = clamp(mProgress);
        invalidate();
    }

    private int clamp(int progress) {
        return Math.max(mMinProgress, Math.min(mMaxProgress, progress));
    }

    public void setThumbColor(int color) {
        mThumbPaint.setColor(color);
        invalidate();
    }

    public void setThumbStrokeColor(int color) {
        mThumbStrokePaint.setColor(color);
        invalidate();
    }

    public void setProgressBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    /** 是否在滑块上方显示百分比 */
    public void setDrawProgressTextEnable(boolean enable) {
        mDrawProgressText = enable;
        invalidate();
    }

    public void setPausedStatus(boolean paused) {
        mPaused = paused;
        invalidate();
    }

    public boolean getPausedStatus() {
        return mPaused;
    }

    private float getThumbRadius() {
        // Half the width, capped at 12dp. For example, at density 3 and a width of 120px, the
        // radius is min(60, 36) = 36px.
        return Math.min(getWidth() / 2f, 12 * mDensity);
    }

    private float getTrackTop() {
        // Besides the thumb radius, 1.5 text heights are reserved above the track when the percent
        // label is on. This lets the label drawn above the thumb still fit at full progress.
        return getPaddingTop() + getThumbRadius() + (mDrawProgressText ? mTextPaint.getTextSize() * 1.5f : 0);
    }

    private float getTrackBottom() {
        // The bottom is inset by the thumb radius so the thumb circle at progress 0 stays inside
        // the view.
        return getHeight() - getPaddingBottom() - getThumbRadius();
    }

    private float progressToY(int progress) {
        // Linear map from progress to y, with max at the track top. For example, with top 20,
        // bottom 190 and max 100, progress 50 gives y = 190 - 170 * 50 / 100 = 105.
        return getTrackBottom() - (getTrackBottom() - getTrackTop()) * progress / mMaxProgress;
    }

    private int yToProgress(float y) {
        float length = getTrackBottom() - getTrackTop();
        // The view is too short to hold the thumb and label, so the current progress is kept
        // rather than dividing by zero or a negative length.
        if (length <= 0) {
            return mProgress;
        }
        // Inverse of progressToY, rounded and clamped. For example, with top 20, bottom 190 and
        // max 100, y = 105 gives round(85 * 100 / 170) = 50, and a finger below the track clamps
        // to the minimum.
        return clamp(Math.round((getTrackBottom() - y) * mMaxProgress / length));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (40 * mDensity) + getPaddingLeft() + getPaddingRight();
        int h = (int) (200 * mDensity) + getPaddingTop() + getPaddingBottom();
        // Asks for 40dp by 200dp plus padding; resolveSize lets an exact or smaller parent limit
        // win.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The bar is a third of the thumb radius on each side of the centre, and that half width
        // is also its corner radius.
        float barHalf = getThumbRadius() / 3;
        float top = getTrackTop();
        float bottom = getTrackBottom();
        float y = progressToY(mProgress);
        mRect.set(cx - barHalf, top, cx + barHalf, bottom);
        canvas.drawRoundRect(mRect, barHalf, barHalf, mBgPaint);
        // The filled part runs from the thumb's y down to the track bottom.
        mRect.set(cx - barHalf, y, cx + barHalf, bottom);
        // The paint is shared, so its alpha is saved and restored after the dimmed paused draw.
        // Without this, each frame would dim the bar further.
        int alpha = mBarPaint.getAlpha();
        if (mPaused) {
            mBarPaint.setAlpha(alpha / 3);
        }
        canvas.drawRoundRect(mRect, barHalf, barHalf, mBarPaint);
        mBarPaint.setAlpha(alpha);
        float r = getThumbRadius();
        // The fill circle is shrunk by the full stroke width. The stroke is centred on its path,
        // so drawing that circle at r minus half the width puts its outer edge exactly at r.
        canvas.drawCircle(cx, y, r - mThumbStrokePaint.getStrokeWidth(), mThumbPaint);
        canvas.drawCircle(cx, y, r - mThumbStrokePaint.getStrokeWidth() / 2, mThumbStrokePaint);
        if (mPaused) {
            // Two bars on the thumb mark the paused state.
            float gap = r / 4;
            mRect.set(cx - gap * 2, y - gap * 2, cx - gap, y + gap * 2);
            canvas.drawRect(mRect, mThumbStrokePaint);
            mRect.set(cx + gap, y - gap * 2, cx + gap * 2, y + gap * 2);
            canvas.drawRect(mRect, mThumbStrokePaint);
        }
        if (mDrawProgressText) {
            // The percent is relative to max. For example, progress 30 with max 60 shows "50%".
            // The baseline sits half a text height above the thumb's top edge.
            canvas.drawText(Math.round(mProgress * 100f / mMaxProgress) + "%", cx, y - r - mTextPaint.getTextSize() / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled lets the touch fall through to views behind.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the drag once the finger is down on the
            // bar.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            int progress = yToProgress(event.getY());
            boolean finished = action == MotionEvent.ACTION_UP;
            // Only a changed value or the release is reported, so a MOVE that rounds to the same
            // progress makes no callback. UP always reports with finished true, even when
            // unchanged.
            boolean changed = progress != mProgress;
            mProgress = progress;
            invalidate();
            if (mListener != null && (changed || finished)) {
                mListener.progressChangeListener(progress, finished);
            }
        } else if (action == MotionEvent.ACTION_CANCEL && mListener != null) {
            // A cancelled gesture still ends with a finished call carrying the last progress, so
            // listeners always get a closing event.
            mListener.progressChangeListener(mProgress, true);
        }
        // Consuming every event is what keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    /**
     * 进度改变
     */
    public interface OnProgressChangeListener {
        /**
         * @param isFinished true为松手时的进度
         */
        void progressChangeListener(int progress, boolean isFinished);
    }
}
