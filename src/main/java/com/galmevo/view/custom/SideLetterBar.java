/*
 * A vertical index bar. The padded height is divided into equal cells, one per letter, and each
 * letter is centred in its cell. A touch maps its y to a cell, clamped to the first or last
 * letter. The listener is called on touch-down and whenever the finger moves into another cell,
 * and the touched letter is drawn fake-bold. Up or cancel clears the highlight without a callback.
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
 * 竖排的索引字母条: 触摸或滑过字母时回调该字母
 */
public class SideLetterBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An empty array means nothing is drawn and touches are not consumed.
     */
    private String[] mLetters = new String[0];
    private int mTouchIndex = -1;
    private IOnLetterChangedListener mListener;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetterDesc(String[] letters) {
        // A null array counts as empty. Any highlight is cleared because the old index may not fit
        // the new letters.
        mLetters = letters == null ? new String[0] : letters;
        mTouchIndex = -1;
        invalidate();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** 字母大小(px) */
    public void setTextSise(int size) {
        mPaint.setTextSize(size);
        invalidate();
    }

    public void setOnLetterChangedListener(IOnLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        // For example, 260px of content for 26 letters gives 10px cells.
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float offset = -(fm.ascent + fm.descent) / 2;
        int color = mPaint.getColor();
        for (int i = 0; i < mLetters.length; i++) {
            // The touched letter is drawn stronger.
            mPaint.setFakeBoldText(i == mTouchIndex);
            float y = getPaddingTop() + cell * i + cell / 2 + offset;
            // Null entries are drawn as empty text.
            canvas.drawText(mLetters[i] == null ? "" : mLetters[i], getWidth() / 2f, y, mPaint);
        }
        // Fake bold is reset so a later draw or text measurement starts plain.
        mPaint.setFakeBoldText(false);
        mPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting the finger only clears the highlight; no letter is reported.
            mTouchIndex = -1;
            invalidate();
            return true;
        }
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.length;
        // With 10px cells, y 37 below the top padding gives index 3. Points above or below the bar
        // clamp to the first or last letter.
        int index = (int) ((event.getY() - getPaddingTop()) / cell);
        index = Math.max(0, Math.min(mLetters.length - 1, index));
        boolean first = action == MotionEvent.ACTION_DOWN;
        // Touch-down always reports with isFirstEntry true, even for the letter already
        // highlighted. Moves report only when the cell changes.
        if (first || index != mTouchIndex) {
            mTouchIndex = index;
            invalidate();
            if (mListener != null) {
                mListener.onLetterChanged(mLetters[index], first);
            }
        }
        return true;
    }

    public interface IOnLetterChangedListener {
        /**
         * @param isFirstEntry true为按下时的第一个字母
         */
        void onLetterChanged(String letter, boolean isFirstEntry);
    }
}
