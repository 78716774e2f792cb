package com.galmevo.mcbbldirt.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit box drawn as a row of boxes, one character per box (a digit code or a password). The
 * text is limited to the number of boxes; in password mode each character shows as a dot.
 */
public class PwdEditText extends EditText {
    private int mTextLength = 6;
    private int mSpace;
    private int mDefaultColor = Color.GRAY;
    private boolean mIsPwd = true;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public PwdEditText(Context context) {
        this(context, null);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2);
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextLength(mTextLength);
    }

    /** Number of boxes, which is also the maximum length. */
    public void setTextLength(int length) {
        mTextLength = Math.max(1, length);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextLength)});
        invalidate();
    }

    /** Gap between two boxes in px. */
    public void setSpace(int space) {
        mSpace = space;
        invalidate();
    }

    /** Colour of the box borders. */
    public void setdefaultColorColor(int color) {
        mDefaultColor = color;
        invalidate();
    }

    /** Dots instead of the characters. */
    public void setPwd(boolean isPwd) {
        mIsPwd = isPwd;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float boxWidth = (width - mSpace * (mTextLength - 1)) / (float) mTextLength;
        mBoxPaint.setColor(mDefaultColor);
        mTextPaint.setColor(getCurrentTextColor());
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText();
        for (int i = 0; i < mTextLength; i++) {
            float left = getPaddingLeft() + i * (boxWidth + mSpace);
            mRect.set(left, getPaddingTop(), left + boxWidth, getPaddingTop() + height);
            canvas.drawRect(mRect, mBoxPaint);
            if (text != null && i < text.length()) {
                if (mIsPwd) {
                    canvas.drawCircle(mRect.centerX(), mRect.centerY(), height / 8f, mTextPaint);
                } else {
                    float baseline = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                    canvas.drawText(String.valueOf(text.charAt(i)), mRect.centerX(), baseline, mTextPaint);
                }
            }
        }
    }
}
