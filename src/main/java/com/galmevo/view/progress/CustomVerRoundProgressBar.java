/*
 * Draws a vertical pill-shaped bar whose value from 0 to 100 is set by dragging up or down. The
 * value is stored inverted, as the share of the track left empty from the top, so drawing can
 * place the fill's top edge directly. setCurrentValue, getCurrentValue and the listener convert it
 * back. onLayout derives the corner radius and padding from the width, onTouchEvent moves the
 * stored value relative to where the press began, and the listener hears the result on release.
 */
package com.galmevo.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomVerRoundProgressBar extends View{
    private Paint mBgPaint = null;
    private RectF mBgRect = new RectF();
    private Paint mPrgPaint = null;
    private RectF mPrgRect = new RectF();
    private RectF mCurRect = new RectF();
    private PorterDuffXfermode mPorterDuffXfermode;

    /**
     * Corner radius and inset. onLayout recomputes both from the width, so these starting values
     * last only until the first layout.
     */
    private float mRadius = 40;
    private float mWidth;
    private float mHeight;
    private float mPadding = 10;
    private static final int MAX_VALUE = 100;
    /**
     * Stored inverted: 0 draws a full bar and 100 an empty one. The public value is MAX_VALUE
     * minus this.
     */
    private int mCurrentValue = MAX_VALUE / 2;
    /**
     * Press y and stored value at the start of a drag. Moves are measured from these, not from the
     * previous move.
     */
    private float mTouchY = 0;
    private int mLastValue = 0;
    public interface OnProgChangedListener {
        void onProgChanged(int progressValue);
    }
    private OnProgChangedListener mListener = null;
    @ColorInt private int mColorBg = Color.WHITE;
    @ColorInt private int mColorPrg = Color.LTGRAY;
    @ColorInt private int mColorValue = Color.BLACK;
    /**
     * True between press and release, so updateCurrentValue does not move the bar under the
     * finger.
     */
    private boolean mDragProgNow = false;

    public CustomVerRoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomVerRoundProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(Color.WHITE);
        mBgPaint.setStrokeWidth(1.5f);
        mBgPaint.setStyle(Paint.Style.FILL);

        mPrgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPrgPaint.setColor(Color.GRAY);
        mPrgPaint.setStyle(Paint.Style.FILL);

        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Clamps to 0..100 and stores the inverse, so 70 is stored as 30. No redraw is requested here.
     */
    public void setCurrentValue(int value) {
        if (value > 100) {
            value = 100;
        } else if (value < 0) {
            value = 0;
        }
        mCurrentValue = MAX_VALUE - value;
    }

    public void updateCurrentValue(int value) {
        if (!mDragProgNow) {
            setCurrentValue(value);
            invalidate();
        }
    }

    public int getCurrentValue() {
        return MAX_VALUE - mCurrentValue;
    }

    /**
     * The colour setters only store. onDraw reads the colours on each draw.
     */
    public void setColorBackground(@ColorInt int colorBg) {
        mColorBg = colorBg;
    }

    public void setColorPrg(@ColorInt int colorPrg) {
        mColorPrg = colorPrg;
    }

    public void setColorValue(@ColorInt int colorValue) {
        mColorValue = colorValue;
    }

    public void setOnProgChangedListener(OnProgChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        // A radius of half the width makes the ends full semicircles. The padding is 15% of the
        // width, so a width of 40 gives 6.
        mRadius = mWidth * 0.5f;
        mPadding = mWidth * 0.15f;
    }

    private void invokeProgressChanged(int value) {
        if (mListener != null) {
            // Converts the stored value back to the public one before reporting it.
            value = MAX_VALUE - value;
            mListener.onProgChanged(value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getY();
                mLastValue = mCurrentValue;
                mDragProgNow = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float newY = event.getY();
                // Both branches compute the start value minus the signed drag as a share of view
                // height. Dragging up 50 px on a 200 px view lowers the stored value by 25, so the
                // public value rises by 25. The int cast truncates, so 25.5 becomes 25.
                if (mTouchY > newY) {
                    mCurrentValue = (int)(mLastValue - (mTouchY - newY) * MAX_VALUE / mHeight);
                } else {
                    mCurrentValue = (int)(mLastValue + (newY - mTouchY) * MAX_VALUE / mHeight);
                }
                // Clamped here because a drag can run past either end.
                if (mCurrentValue > MAX_VALUE) {
                    mCurrentValue = MAX_VALUE;
                } else if (mCurrentValue < 0) {
                    mCurrentValue = 0;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The listener fires once per gesture, on release or cancel.
                invokeProgressChanged(mCurrentValue);
                mDragProgNow = false;
                break;
            default:
                // Other actions go to the View default, and its result is returned.
                return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mBgRect.set(0, 0, mWidth, mHeight);
        mBgPaint.setColor(mColorBg);
        canvas.drawRoundRect(mBgRect, mRadius, mRadius, mBgPaint);

        // An offscreen layer limits the SRC_ATOP pass below to the track pixels drawn inside it.
        int sc = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        mPrgPaint.setColor(mColorPrg);
        mPrgRect.set(mPadding, mPadding, mWidth - mPadding, mHeight - mPadding);

        canvas.drawRoundRect(mPrgRect, mRadius, mRadius, mPrgPaint);
        mPrgPaint.setColor(mColorValue);
        // SRC_ATOP keeps only the parts of the value rectangle that fall on the track, so the fill
        // takes the track's rounded outline.
        mPrgPaint.setXfermode(mPorterDuffXfermode);
        // The top moves by a share of the padded track height. Height 200,
        // padding 6 and stored value 25 put the top at 6 + 47 = 53.
        mCurRect.set(mPadding, mPadding + mCurrentValue * (mHeight - 2 * mPadding) / MAX_VALUE,
                mWidth - mPadding, mHeight - mPadding);
        canvas.drawRoundRect(mCurRect, 0, mRadius, mPrgPaint);
        // Cleared so the track is drawn normally on the next draw.
        mPrgPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }
}
