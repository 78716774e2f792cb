/*
 * Draws a horizontal slider over 0..max and turns touches into progress. posToX and xToPos map
 * between values and x using the same padding and thumb radius, so they are exact inverses.
 * mProgress holds the whole-number value; mDragPos holds the position drawn during a drag and is
 * -1 otherwise. During a drag each change of the rounded value fires onChanged with real false;
 * release or cancel sets the final value and fires real true every time, and setProgress fires
 * real true with fromUser false. In section mode the thumb follows the finger freely and a dot
 * marks each whole value.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分段拖动条: 进度0~max, 分段时拖动中按位置实时回调, 松手后吸附到最近的一段并回调一次"最终"值
 */
public class CustomSeekBarSection extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMaxProgress = 100;
    private int mProgress = 0;
    /** 拖动中的位置(0~max的小数) */
    private float mDragPos = -1;
    private boolean mSectionEnable = false;
    private OnProgressChangedListener mListener;

    public CustomSeekBarSection(Context context) {
        this(context, null);
    }

    public CustomSeekBarSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(0x33000000);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.GRAY);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setShadowLayer(2 * density, 0, density, 0x33000000);
        // Software rendering is used so the shadow layer set on the thumb paint is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** 是否分段(松手吸附到整数进度并显示分段点) */
    public void setSectionEnable(boolean enable) {
        mSectionEnable = enable;
        invalidate();
    }

    public void setMaxProgress(int max) {
        // Kept at 1 or more because posToX and xToPos divide by it; progress is clamped to the new
        // max without notifying the listener.
        mMaxProgress = Math.max(1, max);
        if (mProgress > mMaxProgress) {
            mProgress = mMaxProgress;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max; e.g. 150 with max 100 becomes 100.
        mProgress = Math.max(0, Math.min(mMaxProgress, progress));
        // Ends any drag display so the thumb jumps to the new value.
        mDragPos = -1;
        invalidate();
        if (mListener != null) {
            // Notifies on every call, even when the value did not change.
            mListener.onChanged(this, false, true);
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    private float getThumbRadius() {
        // Up to 10 dp but never more than half the height; at density 2 with the default 48 px
        // height this is min(24, 20) = 20 px.
        return Math.min(getHeight() / 2f, 10 * getResources().getDisplayMetrics().density);
    }

    private float posToX(float pos) {
        float r = getThumbRadius();
        // Example: width 300, no padding, radius 10 and max 10 give a 280 px track from x = 10, so
        // value 5 sits at 10 + 140 = 150.
        return getPaddingLeft() + r + (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r) * pos / mMaxProgress;
    }

    private float xToPos(float x) {
        float r = getThumbRadius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        // Inverse of posToX, clamped to 0..max; with the numbers above x = 150 gives (150 - 10) ×
        // 10 / 280 = 5. A track with no width maps every x to 0.
        float pos = width <= 0 ? 0 : (x - getPaddingLeft() - r) * mMaxProgress / width;
        return Math.max(0, Math.min(mMaxProgress, pos));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default height of 24 dp when the parent does not fix one; width takes what the parent
        // offers.
        int h = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // During a drag the thumb is drawn at the finger's position, otherwise at the stored
        // progress.
        float pos = mDragPos >= 0 ? mDragPos : mProgress;
        canvas.drawLine(posToX(0), cy, posToX(mMaxProgress), cy, mTrackPaint);
        canvas.drawLine(posToX(0), cy, posToX(pos), cy, mProgressPaint);
        if (mSectionEnable) {
            float dot = mTrackPaint.getStrokeWidth();
            // One dot per whole value, max + 1 in all; those at or below the thumb take the
            // progress color.
            for (int i = 0; i <= mMaxProgress; i++) {
                canvas.drawCircle(posToX(i), cy, dot, i <= pos ? mProgressPaint : mTrackPaint);
            }
        }
        // Drawn last so the thumb covers the track and dots; at 0.8 of the radius its shadow fits
        // within the view.
        canvas.drawCircle(posToX(pos), cy, getThumbRadius() * 0.8f, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger is on
                    // the slider; falling through lets the press itself set the position.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                mDragPos = xToPos(event.getX());
                int progress = Math.round(mDragPos);
                if (!mSectionEnable) {
                    // Without sections the drawn position snaps to whole values, so the thumb
                    // moves in steps.
                    mDragPos = progress;
                }
                // Fires only when the rounded value changes, so small moves within one step send
                // nothing.
                if (progress != mProgress) {
                    mProgress = progress;
                    if (mListener != null) {
                        mListener.onChanged(this, true, false);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final value comes from where the finger lifts, rounded to the nearest whole
                // value, then the drag display ends.
                mProgress = Math.round(xToPos(event.getX()));
                mDragPos = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onChanged(this, true, true);
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed so the gesture stays with
                // this view.
                return true;
        }
    }

    public interface OnProgressChangedListener {
        /**
         * @param fromUser true由用户拖动
         * @param real     true为最终值(松手或代码设置), false为拖动中的值
         */
        void onChanged(CustomSeekBarSection sbs, boolean fromUser, boolean real);
    }
}
