/*
 * An edit text drawn as a row of square boxes, one per allowed character, each showing its
 * character or a dot. The caret is kept at the end and long press is off. onDraw lays the boxes
 * out in the width left after an optional toggle button at the right. onTouchEvent uses the same
 * toggle width to tell when an up touch lands on that button, and flips between plain text and
 * dots. The length filter and the box count both come from mMaxLength.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 方格密码输入框: 最大长度个方格, 每格一个字符, 隐藏时显示圆点. 可在右侧显示一个切换显示/隐藏的
 * 按钮(图片或文字); setShowPassword(boolean)直接设置显示与否且不显示按钮.
 */
public class PasswordInputEditText extends AppCompatEditText {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Screen density, used to turn dp sizes for the stroke, gaps and toggle padding into px.
     */
    private final float mDensity;
    /**
     * Box count and input length limit; setMaxLength keeps it at least 1.
     */
    private int mMaxLength = 6;
    private int mRimCorner = 0;
    /** 当前是否显示明文 */
    private boolean mShowing = false;
    /** 切换按钮图片, 与文字二选一 */
    private Drawable mToggleDrawable;
    /**
     * Used only when non-empty; each setShowPassword overload clears whichever of image and text
     * it does not set.
     */
    private String mToggleText;

    public PasswordInputEditText(Context context) {
        this(context, null);
    }

    public PasswordInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The rim stroke is 1 dp wide and starts in the text colour.
        mDensity = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mDensity);
        mRimPaint.setColor(getCurrentTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // With the caret hidden and long press off, the edit text's own cursor and selection menu
        // do not appear over the boxes.
        setCursorVisible(false);
        setLongClickable(false);
        setMaxLength(mMaxLength);
    }

    public void setMaxLength(int maxLength) {
        mMaxLength = Math.max(1, maxLength);
        // Replaces any other input filters with this single length filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        invalidate();
    }

    /** 方格边框颜色 */
    public void setRimStrokeColor(int color) {
        mRimPaint.setColor(color);
        invalidate();
    }

    /** 方格圆角(px) */
    public void setRimCorner(int corner) {
        mRimCorner = Math.max(0, corner);
        invalidate();
    }

    /** 直接设置是否显示明文, 不显示切换按钮 */
    public void setShowPassword(boolean show) {
        mShowing = show;
        mToggleDrawable = null;
        mToggleText = null;
        invalidate();
    }

    /** 显示明文, 右侧为图片切换按钮 */
    public void setShowPassword(@DrawableRes int picId) {
        mShowing = true;
        // A resource id of 0 gives no drawable and so no button, while plain text is still shown.
        mToggleDrawable = picId == 0 ? null : ContextCompat.getDrawable(getContext(), picId);
        mToggleText = null;
        invalidate();
    }

    /** 显示明文, 右侧为文字切换按钮 */
    public void setShowPassword(String text) {
        mShowing = true;
        mToggleDrawable = null;
        mToggleText = text;
        invalidate();
    }

    private boolean hasToggle() {
        return mToggleDrawable != null || (mToggleText != null && !mToggleText.isEmpty());
    }

    private float getToggleWidth() {
        if (!hasToggle()) {
            return 0;
        }
        if (mToggleDrawable != null) {
            // The image button's slot is the content height plus 8 dp wide; the icon drawn in it
            // is 60% of the content height.
            return getContentHeight() + 8 * mDensity;
        }
        // The text size is set here because mTextPaint is shared with the box contents, and onDraw
        // sets its own size after calling this.
        mTextPaint.setTextSize(getTextSize() * 0.8f);
        return mTextPaint.measureText(mToggleText) + 16 * mDensity;
    }

    private float getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The default text drawing is replaced by the boxes.
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - getToggleWidth();
        float height = getContentHeight();
        float gap = 6 * mDensity;
        // The box side is the smaller of the content height and an equal share of the width left
        // after the gaps. Example: width 300 with 6 boxes and 6 px gaps gives (300-30)/6 = 45, so
        // with a height of 60 each box is 45 px.
        float box = Math.min(height, (width - gap * (mMaxLength - 1)) / mMaxLength);
        if (box <= 0) {
            // If the view is too narrow for the gaps, nothing is drawn, not even the toggle.
            return;
        }
        // Any width left over when the height limits the box size is split evenly on both sides;
        // boxTop centres the row vertically the same way.
        float startX = left + (width - (box * mMaxLength + gap * (mMaxLength - 1))) / 2;
        float boxTop = top + (height - box) / 2;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        mTextPaint.setColor(getCurrentTextColor());
        mTextPaint.setTextSize(box * 0.5f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Puts the midpoint of the glyph's ascent and descent at the box centre.
        float baseline = boxTop + box / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mMaxLength; i++) {
            float x = startX + i * (box + gap);
            mRect.set(x, boxTop, x + box, boxTop + box);
            // Insetting by half the stroke keeps the whole stroke inside the box instead of half
            // outside.
            mRect.inset(mRimPaint.getStrokeWidth() / 2, mRimPaint.getStrokeWidth() / 2);
            canvas.drawRoundRect(mRect, mRimCorner, mRimCorner, mRimPaint);
            if (i < length) {
                if (mShowing) {
                    canvas.drawText(String.valueOf(text.charAt(i)), x + box / 2, baseline, mTextPaint);
                } else {
                    // A hidden character is a dot whose radius is one eighth of the box side.
                    canvas.drawCircle(x + box / 2, boxTop + box / 2, box / 8, mTextPaint);
                }
            }
        }
        drawToggle(canvas);
    }

    private void drawToggle(Canvas canvas) {
        if (!hasToggle()) {
            return;
        }
        float right = getWidth() - getPaddingRight();
        float toggleWidth = getToggleWidth();
        float cy = getPaddingTop() + getContentHeight() / 2;
        // The button is drawn opaque while plain text shows and faded to 120 of 255 while it is
        // hidden.
        int alpha = mShowing ? 255 : 120;
        if (mToggleDrawable != null) {
            int size = (int) (getContentHeight() * 0.6f);
            int l = (int) (right - toggleWidth / 2 - size / 2f);
            mToggleDrawable.setBounds(l, (int) (cy - size / 2f), l + size, (int) (cy + size / 2f));
            mToggleDrawable.setAlpha(alpha);
            mToggleDrawable.draw(canvas);
        } else {
            mTextPaint.setTextSize(getTextSize() * 0.8f);
            mTextPaint.setAlpha(alpha);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            canvas.drawText(mToggleText, right - toggleWidth / 2, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
            // Resets the shared paint to opaque after drawing the button.
            mTextPaint.setAlpha(255);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event's x is checked against the button strip, not its y. The down and move
        // events still go to the superclass.
        if (hasToggle() && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - getToggleWidth()) {
            // A tap on the button switches between plain text and dots.
            mShowing = !mShowing;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays at the end.
        CharSequence text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            // Moving the caret or selecting a range becomes a caret at the end instead. That fires
            // this method again with matching values, which then pass through to super.
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
