/*
 * A vertical wheel picker. The float mScrollPos, in pixels, holds the wheel's position. moveTo
 * turns it into the selected index and fires the per-row callbacks, and onDraw lays out the rows
 * from it. A drag feeds moveTo directly. On release the gesture becomes a tap step, a Scroller
 * fling or a snap, and computeScroll steps the Scroller each frame in the FLING state. When motion
 * stops, onScrollEnd puts the position back on the value's row. It fires the finish listener only
 * if a touch started the scroll. setValue cancels any animation and jumps without callbacks.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.galmevo.base.helper.CommSoundHelper;

import java.util.Arrays;

/**
 * 竖直滚轮选择器: 选项为下标 0~maxValue, 显示{@link #setDisplayedValues}中的文字(无时显示下标),
 * 中间一行为选中项. 拖动时每经过一项回调{@link OnValueChangeListener}, 停稳后回调
 * {@link OnValueChangeFinishListener}. 代码设置的值不回调.
 */
public class CustomWheelView extends View {

    /** 静止 */
    public static final int SCROLL_STATE_IDLE = 0;
    /** 手指拖动中 */
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    /** 惯性滚动中 */
    public static final int SCROLL_STATE_FLING = 2;

    /**
     * Length of both the snap animation and the one-row tap step.
     */
    private static final int SNAP_DURATION_MS = 200;

    /**
     * Text per index. Indices past the end of this array, or every index when it is null, are
     * shown as their decimal number.
     */
    private String[] mDisplayedValues;
    /**
     * Highest index, never negative, so the item count mMaxValue + 1 is at least 1.
     */
    private int mMaxValue = 0;
    private int mValue = 0;
    /**
     * When wrapping, the scroll position is effectively unbounded and indices are folded with
     * floorMod.
     */
    private boolean mWrapSelectorWheel = true;
    /**
     * Visible rows; the measured height is this times mItemHeight plus padding.
     */
    private int mItemCount = 5;
    private int mItemHeight;
    private float mTextSize;
    private int mTextColor = Color.BLACK;
    private int mLineColor = 0x33000000;
    private int mLabelColor = Color.BLACK;
    private int mUnableTextColor = 0xFF808080;
    private String mItemLabel;
    private boolean mMiddSignEnable = false;
    private boolean mWheelStyle = true;
    /**
     * Enables the distance fade applied in onDraw.
     */
    private boolean mEnableItemOffset = false;
    private boolean mSoundEnable = false;
    private int mSoundType = 0;

    private OnValueChangeListener mValueChangeListener;
    private OnValueChangeFinishListener mValueChangeFinishListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    /**
     * Obtained on the first touch event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    /** 滚动位置(px), 选中项为 round(mScrollPos / mItemHeight) */
    private float mScrollPos = 0;
    /**
     * Y of the previous event, used for the drag delta.
     */
    private float mLastY;
    /**
     * Y at touch-down, compared with the touch slop to detect a tap.
     */
    private float mDownY;
    private int mScrollState = SCROLL_STATE_IDLE;
    /** 当前滚动由用户发起, 停稳时回调结束监听 */
    private boolean mUserScroll = false;

    public CustomWheelView(Context context) {
        this(context, null);
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults to 40dp rows and 20sp text; at density 2 a row is 80px.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The line is at least 1px wide even on low-density screens.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Fling speed is capped at a quarter of the platform maximum.
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 4;
    }

    //region 数据

    public void setDisplayedValues(String[] values) {
        mDisplayedValues = values;
        invalidate();
    }

    /** 最大下标(最小为0), 当前值超出时取最大值 */
    public void setMaxValue(int maxValue) {
        // A negative maximum becomes 0, which leaves a single item.
        mMaxValue = Math.max(0, maxValue);
        if (mValue > mMaxValue) {
            setValue(mMaxValue);
        }
        // Layout is needed because the measured width depends on the widest text among indices
        // 0..mMaxValue.
        requestLayout();
        invalidate();
    }

    /** 选中下标, 超出范围时取边界值 */
    public void setValue(int value) {
        // With 10 items, wrapping maps -1 to 9 and 12 to 2. Without wrapping they become 0 and 9.
        if (mWrapSelectorWheel && getCount() > 0) {
            value = Math.floorMod(value, getCount());
        } else {
            value = Math.max(0, Math.min(mMaxValue, value));
        }
        // Stopping the Scroller here keeps a running fling from overwriting the new value; setting
        // IDLE also makes computeScroll ignore it.
        mScroller.forceFinished(true);
        mValue = value;
        // The position always lands on the first lap, row value * itemHeight. No listener is
        // called.
        mScrollPos = (float) value * mItemHeight;
        setScrollState(SCROLL_STATE_IDLE);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    /** 选中显示文字为value的项, 无此项时不变 */
    public void setContentValue(String value) {
        if (mDisplayedValues == null || value == null) {
            return;
        }
        // Only indices up to mMaxValue are searched, and the first matching text wins when texts
        // repeat.
        for (int i = 0; i < mDisplayedValues.length && i <= mMaxValue; i++) {
            if (value.equals(mDisplayedValues[i])) {
                setValue(i);
                return;
            }
        }
    }

    /** 当前选中项的文字 */
    public String getContentValue() {
        return getContentValue(mValue);
    }

    /** 下标为index的项的文字 */
    public String getContentValue(int index) {
        // A negative or out-of-array index returns its number as text, e.g. 7 gives "7".
        if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
            return mDisplayedValues[index];
        }
        return String.valueOf(index);
    }

    /** 显示的文字是否与data相同 */
    public boolean equalItemContent(String[] data) {
        // Arrays.equals treats two null arrays as equal.
        return Arrays.equals(mDisplayedValues, data);
    }

    /** 停止滚动, 按当前数据和值重新布局绘制 */
    public void resetAndReDrawView() {
        // setValue re-folds the current value under the current wrap mode and maximum, and stops
        // any scroll.
        setValue(mValue);
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mMaxValue + 1;
    }

    //endregion

    //region 样式

    /** 选中项旁的单位文字 */
    public void setItemLabel(String label) {
        mItemLabel = label;
        invalidate();
    }

    /** 是否在选中项旁显示单位文字 */
    public void setMiddSignEnable(boolean enable) {
        mMiddSignEnable = enable;
        invalidate();
    }

    /** true在选中项上下各画一条线 */
    public void setWheelStyle(boolean withLines) {
        mWheelStyle = withLines;
        invalidate();
    }

    /** 是否循环滚动 */
    public void setWrapSelectorWheel(boolean wrap) {
        mWrapSelectorWheel = wrap;
        // The value is re-applied so that position and index fit the new mode.
        setValue(mValue);
    }

    /** true时离中间越远的项越淡 */
    public void setEnableItemOffset(boolean enable) {
        mEnableItemOffset = enable;
        invalidate();
    }

    /** 可见的行数 */
    public void setWheelItemCount(int count) {
        mItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /** 行高(px) */
    public void setItemHeight(int height) {
        if (height > 0) {
            mItemHeight = height;
            // The position is rescaled so the same row stays selected; a height of zero or less is
            // ignored.
            mScrollPos = (float) mValue * mItemHeight;
            requestLayout();
            invalidate();
        }
    }

    /** 文字大小(px), 不超过行高的80% */
    public void setNormalTextSize(int size) {
        // The size actually drawn is capped at 80% of the row height by getTextSize.
        mTextSize = size;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setNormalLineColor(int color) {
        mLineColor = color;
        invalidate();
    }

    public void setNormalLabelColor(int color) {
        mLabelColor = color;
        invalidate();
    }

    /** 不可用时的文字颜色 */
    public void setUnableTextColor(int color) {
        mUnableTextColor = color;
        invalidate();
    }

    /** 每滚过一项是否播放提示音 */
    public void setDefaultSoundEnable(boolean enable, int soundType) {
        // moveTo plays the sound on every index change; soundType is passed to CommSoundHelper
        // unchanged.
        mSoundEnable = enable;
        mSoundType = soundType;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    //endregion

    //region 监听

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener) {
        mValueChangeFinishListener = listener;
    }

    /** 滚动状态: {@link #SCROLL_STATE_IDLE}, {@link #SCROLL_STATE_TOUCH_SCROLL}, {@link #SCROLL_STATE_FLING} */
    public int getScrollState() {
        return mScrollState;
    }

    private void setScrollState(int state) {
        mScrollState = state;
    }

    //endregion

    //region 滚动

    private float getMinPos() {
        // In wrap mode the bounds are a quarter of the float range, which acts as no bound in
        // practice.
        return mWrapSelectorWheel ? -Float.MAX_VALUE / 4 : 0;
    }

    private float getMaxPos() {
        return mWrapSelectorWheel ? Float.MAX_VALUE / 4 : (float) mMaxValue * mItemHeight;
    }

    /** 移动到pos并更新选中项, 每变化一项回调一次 */
    private void moveTo(float pos) {
        // Example: with itemHeight 80, pos 130 gives round(1.625) = 2. In wrap mode with 5 items,
        // pos -90 gives round(-1.125) = -1, which floorMod makes 4.
        mScrollPos = Math.max(getMinPos(), Math.min(getMaxPos(), pos));
        int index = Math.round(mScrollPos / mItemHeight);
        if (mWrapSelectorWheel) {
            index = Math.floorMod(index, getCount());
        } else {
            index = Math.max(0, Math.min(mMaxValue, index));
        }
        // One callback per call. A fast move that crosses several rows in one event is reported as
        // a single old to new pair.
        if (index != mValue) {
            int old = mValue;
            mValue = index;
            if (mSoundEnable) {
                CommSoundHelper.getInstance().playSound(mSoundType);
            }
            if (mValueChangeListener != null) {
                mValueChangeListener.onValueChange(this, old, index);
            }
        }
        invalidate();
    }

    /** 滚到最近的一项 */
    private void snap() {
        // pos 130 with height 80 gives target 160 and dy 30, animated over 200ms.
        int target = Math.round(mScrollPos / mItemHeight) * mItemHeight;
        int dy = target - Math.round(mScrollPos);
        if (dy != 0) {
            mScroller.startScroll(0, Math.round(mScrollPos), 0, dy, SNAP_DURATION_MS);
            // The snap runs in FLING state so computeScroll drives it and then calls onScrollEnd.
            setScrollState(SCROLL_STATE_FLING);
            postInvalidateOnAnimation();
        } else {
            onScrollEnd();
        }
    }

    private void onScrollEnd() {
        // A wrapped wheel is brought back to the first lap.
        mScrollPos = (float) mValue * mItemHeight;
        setScrollState(SCROLL_STATE_IDLE);
        invalidate();
        // Clearing the flag limits the finish callback to one per user gesture.
        if (mUserScroll) {
            mUserScroll = false;
            if (mValueChangeFinishListener != null) {
                mValueChangeFinishListener.onValueChange(this, mValue);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Only the FLING state advances the Scroller, so a Scroller stopped by setValue or a new
        // touch is not read.
        if (mScrollState != SCROLL_STATE_FLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // Each frame goes through moveTo, so rows crossed during a fling fire the change
            // listener and the sound.
            moveTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            // A fling ends between items, then settles on the nearest one.
            if (Math.round(mScrollPos) % mItemHeight != 0) {
                // Java's % keeps the sign, so -30 % 80 is -30, which is still nonzero and leads to
                // a snap. A finished snap lands exactly on the row and ends here.
                snap();
            } else {
                onScrollEnd();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() <= 0) {
            // A disabled wheel does not consume the gesture.
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops a fling or snap in place. mUserScroll makes the eventual
                // settle report to the finish listener.
                mScroller.forceFinished(true);
                mDownY = event.getY();
                mLastY = mDownY;
                mUserScroll = true;
                setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                if (getParent() != null) {
                    // Stops parent containers from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The position moves against the finger: a finger moving 10px down lowers
                // mScrollPos by 10, bringing lower indices to the middle.
                moveTo(mScrollPos - (y - mLastY));
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px per second, capped at mMaxFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Only an UP within the slop counts as a tap; a CANCEL never does.
                if (Math.abs(event.getY() - mDownY) < mTouchSlop && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap above or below the middle moves one item that way.
                    float offset = event.getY() - getHeight() / 2f;
                    // With height 400 and row 80, a tap at y 300 gives offset 100 and round(1.25)
                    // = 1 step down, while a tap within 40px of the middle gives 0 and just snaps.
                    int steps = Math.round(offset / mItemHeight);
                    if (steps != 0) {
                        mScroller.startScroll(0, Math.round(mScrollPos), 0, steps * mItemHeight, SNAP_DURATION_MS);
                        setScrollState(SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                        return true;
                    }
                    snap();
                } else if (Math.abs(velocity) > mMinFlingVelocity) {
                    // Velocity is negated because the position moves against the finger. The
                    // wrap-mode bounds are clipped to half the int range so the int casts cannot
                    // overflow.
                    mScroller.fling(0, Math.round(mScrollPos), 0, -velocity, 0, 0,
                            (int) Math.max(Integer.MIN_VALUE / 2f, getMinPos()),
                            (int) Math.min(Integer.MAX_VALUE / 2f, getMaxPos()));
                    setScrollState(SCROLL_STATE_FLING);
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                return true;
            default:
                return true;
        }
    }

    //endregion

    //region 绘制

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 rows of 80px make 400px plus vertical padding.
        int height = mItemCount * mItemHeight + getPaddingTop() + getPaddingBottom();
        mTextPaint.setTextSize(getTextSize());
        float maxText = 0;
        // Every item's text is measured, so measuring takes longer as mMaxValue grows.
        for (int i = 0; i <= mMaxValue; i++) {
            maxText = Math.max(maxText, mTextPaint.measureText(getContentValue(i)));
        }
        // The wanted width is twice the widest text, then resolveSize applies the parent's
        // constraints.
        int width = (int) (maxText * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float getTextSize() {
        return Math.min(mTextSize, mItemHeight * 0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getCount() <= 0 || mItemHeight <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float textSize = getTextSize();
        mTextPaint.setTextSize(textSize);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline offset centres the glyphs vertically on a row's y.
        float baselineOffset = -(fm.ascent + fm.descent) / 2;
        int textColor = isEnabled() ? mTextColor : mUnableTextColor;

        // first is the row at or above the centre.
        int first = (int) Math.floor(mScrollPos / mItemHeight);
        // With 5 visible rows half is 3, so k runs over -3..4. These 8 rows cover partly visible
        // rows at both ends while scrolling.
        int half = mItemCount / 2 + 1;
        for (int k = -half; k <= half + 1; k++) {
            int position = first + k;
            int index = position;
            if (mWrapSelectorWheel) {
                index = Math.floorMod(position, getCount());
            } else if (position < 0 || position > mMaxValue) {
                continue;
            }
            // With pos 130 and height 80, row 2 is drawn at centreY + 160 - 130 = centreY + 30.
            float y = centerY + position * (float) mItemHeight - mScrollPos;
            float distance = Math.abs(y - centerY) / mItemHeight;
            // For 5 visible rows, rows more than 3 rows from the centre are skipped.
            if (distance > mItemCount / 2f + 0.5f) {
                continue;
            }
            int alpha = 255;
            if (mEnableItemOffset) {
                // Rows fade with their distance from the middle.
                alpha = (int) (255 * Math.max(0.2f, 1 - distance / (mItemCount / 2f + 1)));
            }
            mTextPaint.setColor(textColor);
            // The fade is scaled by the colour's own alpha, so a half-transparent colour stays at
            // most half opaque.
            mTextPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
            canvas.drawText(getContentValue(index), centerX, y + baselineOffset, mTextPaint);
        }

        if (mMiddSignEnable && mItemLabel != null && !mItemLabel.isEmpty()) {
            float valueWidth = mTextPaint.measureText(getContentValue(mValue));
            // A copy is used so mTextPaint keeps its centre alignment and size. The label sits
            // right of the selected text, at half size, after a gap of a quarter of the text size.
            Paint labelPaint = new Paint(mTextPaint);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            labelPaint.setTextSize(textSize / 2);
            labelPaint.setColor(isEnabled() ? mLabelColor : mUnableTextColor);
            canvas.drawText(mItemLabel, centerX + valueWidth / 2 + textSize / 4, centerY + baselineOffset, labelPaint);
        }

        if (mWheelStyle) {
            mLinePaint.setColor(mLineColor);
            // The two lines frame the middle row.
            float top = centerY - mItemHeight / 2f;
            float bottom = centerY + mItemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
        }
    }

    //endregion

    /**
     * 滚动中选中项改变
     */
    public interface OnValueChangeListener {
        void onValueChange(CustomWheelView wheel, int oldVal, int newVal);
    }

    /**
     * 用户滚动停稳
     */
    public interface OnValueChangeFinishListener {
        void onValueChange(CustomWheelView wheel, int newVal);
    }
}
