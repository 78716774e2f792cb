/*
 * Custom view that draws a track, a highlighted stretch between two values and a round thumb at
 * each end of that stretch. Each setter changes a slide bound or a current value, then calls
 * clampValues to pull the current pair back inside the bounds with min not above max, and then
 * redraws. A touch grabs the nearer thumb on down, moves it on each move, and releases it on up or
 * cancel; valueToX and xToValue convert between values and pixels. The listener gets the range
 * either on every draw or, when that is turned off, once per finished drag.
 */
package com.galmevo.lnkg.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;

/**
 * 双向拖动条: 在 [slideMin, slideMax] 内用两个滑块选一个范围, 拖动结束时回调范围
 */
public class DoubleSlideSeekBar extends View {

    /** 范围回调 */
    public interface onRangeListener {
        /**
         * Called with the current pair, both inside the slide range.
         */
        void onRange(float min, float max);
    }

    /**
     * Sizes are in dp and are turned into pixels once, in the constructor.
     */
    private static final float TRACK_HEIGHT_DP = 4f;
    private static final float THUMB_RADIUS_DP = 10f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The slide bounds and the current values use the same units. By default the bounds are 0 to
     * 100 and the whole range is selected.
     */
    private float mSlideMinValue = 0;
    private float mSlideMaxValue = 100;
    private float mCurrentMinValue = 0;
    private float mCurrentMaxValue = 100;

    private float mTrackHeight;
    private float mThumbRadius;

    /** 正在拖动的滑块: 0 无, 1 最小值, 2 最大值 */
    private int mDragThumb;
    /** 每次绘制都回调范围; 否则只在拖动结束时回调 */
    private boolean mNeedDrawCallback = true;
    private onRangeListener mOnRangeListener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, density 2 gives an 8 px track and a 20 px thumb radius.
        float density = getResources().getDisplayMetrics().density;
        mTrackHeight = TRACK_HEIGHT_DP * density;
        mThumbRadius = THUMB_RADIUS_DP * density;
        mTrackPaint.setColor(ThemeManager.getColor(R.color.comm_black_20));
        mRangePaint.setColor(ThemeManager.getColor(R.color.comm_main));
        mThumbPaint.setColor(ThemeManager.getColor(R.color.comm_main));
    }

    public void setOnRangeListener(onRangeListener listener) {
        mOnRangeListener = listener;
    }

    public void setNeedDrawCallback(boolean needDrawCallback) {
        mNeedDrawCallback = needDrawCallback;
    }

    public void setSlideMinValue(float value) {
        mSlideMinValue = value;
        clampValues();
        invalidate();
    }

    public void setSlideMaxValue(float value) {
        mSlideMaxValue = value;
        clampValues();
        invalidate();
    }

    public void setCurrentMinValue(float value) {
        mCurrentMinValue = value;
        clampValues();
        invalidate();
    }

    public void setCurrentMaxValue(float value) {
        mCurrentMaxValue = value;
        clampValues();
        invalidate();
    }

    public float getCurrentMinValue() {
        return mCurrentMinValue;
    }

    public float getCurrentMaxValue() {
        return mCurrentMaxValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The disabled state also shows as 40% opacity; onTouchEvent refuses touches while
        // disabled.
        setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Both current values stay inside the slide range, and min never passes max.
     */
    private void clampValues() {
        mCurrentMinValue = Math.max(mSlideMinValue, Math.min(mCurrentMinValue, mSlideMaxValue));
        mCurrentMaxValue = Math.max(mSlideMinValue, Math.min(mCurrentMaxValue, mSlideMaxValue));
        // Because every setter clamps at once, call order matters when both values move up. With
        // bounds 0 to 300 and current 0 to 100, calling setCurrentMinValue(220) first yields 100,
        // because max is still 100. Set max to 280 first, then min to 220, to get 220 to 280.
        if (mCurrentMinValue > mCurrentMaxValue) {
            mCurrentMinValue = mCurrentMaxValue;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb diameter plus vertical padding. resolveSize lets an exact
        // parent height, or a smaller limit, win.
        int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        // The track is inset by one thumb radius on each side, so a thumb at either end is drawn
        // whole inside the padding.
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float valueToX(float value) {
        float span = mSlideMaxValue - mSlideMinValue;
        // An empty or reversed slide range maps every value to the left end instead of dividing by
        // zero or going backwards.
        float ratio = span <= 0 ? 0 : (value - mSlideMinValue) / span;
        // For example, with bounds 0 to 100 and a track from 20 to 220 px, value 25 lands at 70
        // px.
        return trackLeft() + ratio * (trackRight() - trackLeft());
    }

    private float xToValue(float x) {
        float width = trackRight() - trackLeft();
        float ratio = width <= 0 ? 0 : (x - trackLeft()) / width;
        // Touches past either end are pinned to that bound. On the same track, x 250 gives 100 and
        // x 70 gives 25.
        ratio = Math.max(0f, Math.min(1f, ratio));
        return mSlideMinValue + ratio * (mSlideMaxValue - mSlideMinValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track, stretch and thumbs are all centred vertically.
        float cy = getHeight() / 2f;
        canvas.drawRect(trackLeft(), cy - mTrackHeight / 2, trackRight(), cy + mTrackHeight / 2, mTrackPaint);
        float minX = valueToX(mCurrentMinValue);
        float maxX = valueToX(mCurrentMaxValue);
        // The stretch is drawn after the track so it covers it, and the thumbs are drawn last, on
        // top.
        canvas.drawRect(minX, cy - mTrackHeight / 2, maxX, cy + mTrackHeight / 2, mRangePaint);
        canvas.drawCircle(minX, cy, mThumbRadius, mThumbPaint);
        canvas.drawCircle(maxX, cy, mThumbRadius, mThumbPaint);
        // In this mode the listener also fires on redraws that no drag caused, such as the one
        // each setter triggers.
        if (mNeedDrawCallback) {
            notifyRange();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false means a disabled bar does not consume the gesture.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged; on a tie the max thumb wins when right of it.
                float toMin = Math.abs(x - valueToX(mCurrentMinValue));
                float toMax = Math.abs(x - valueToX(mCurrentMaxValue));
                mDragThumb = toMin < toMax || (toMin == toMax && x < valueToX(mCurrentMinValue)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the drag until it ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The grabbed thumb jumps to the touch point at once, so a plain tap moves it.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before the thumb is released.
                moveThumb(x);
                mDragThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                // In end-only mode this is the single callback per gesture, and a cancelled
                // gesture reports too.
                if (!mNeedDrawCallback) {
                    notifyRange();
                }
                return true;
            default:
                // Other actions go to the default View handling.
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        if (mDragThumb == 1) {
            // Each thumb stops at the other, so the thumbs can meet but never cross. For example,
            // dragging min to 80 while max is 60 leaves both at 60.
            mCurrentMinValue = Math.min(value, mCurrentMaxValue);
        } else if (mDragThumb == 2) {
            mCurrentMaxValue = Math.max(value, mCurrentMinValue);
        }
        // The redraw also reports the range when per-draw callbacks are on.
        invalidate();
    }

    private void notifyRange() {
        if (mOnRangeListener != null) {
            mOnRangeListener.onRange(mCurrentMinValue, mCurrentMaxValue);
        }
    }
}
