/*
 * Image view that measures itself as a square whose side is the smaller of the two sizes offered
 * by the parent, and draws an optional single line of text over the image. The text, its colour
 * and size, and its vertical position come from XML attributes or setters. Each change to the text
 * or its size re-measures the text width, and onDraw uses that width to centre the text
 * horizontally.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.galmevo.base.R;

/**
 * 宽高自适应
 * <p>最小长度为基准</p>
 */
public class SquareImageView extends AppCompatImageView {
    private String drawString;
    private TextPaint paint;
    private int txtColor;
    private int txtSize;
    /**
     * Pixel width of drawString at txtSize. It is re-measured whenever the text or size changes
     * and is used only to centre the text horizontally.
     */
    private int txtWidth;
    //百分比，适用文字为正方形的情况，否则可做出相应的移动和缩放效果
    private float txtHeightOffsetScale;
    /**
     * Side length chosen in onMeasure. It keeps its previous value (0 initially) whenever
     * onMeasure falls back to the normal image view measurement.
     */
    private int viewSize;
    public SquareImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * With null attrs (the one-argument constructor), size, colour and offset all stay 0, so
     * nothing visible is drawn until setters supply them. The default of 14 for txtSize is already
     * in pixels, and the default colour 0 is fully transparent.
     */
    public void initView(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
            drawString = array.getString(R.styleable.SquareImageView_drawTxt);
            txtColor = array.getColor(R.styleable.SquareImageView_txtColor, 0);
            txtSize = array.getDimensionPixelSize(R.styleable.SquareImageView_txtSize, 14);
            txtHeightOffsetScale = array.getFloat(R.styleable.SquareImageView_txtHeightOffsetScale, 0.6F);
            array.recycle();
        }
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(txtSize);
        paint.setColor(txtColor);
        if(drawString != null) {
            txtWidth = (int)paint.measureText(drawString);
        }
    }

    public String getDrawString() {
        return drawString;
    }

    /**
     * A null text leaves txtWidth at its last value, which does no harm because onDraw skips null
     * or empty text.
     */
    public void setDrawString(String drawString) {
        this.drawString = drawString;
        if(drawString != null) {
            paint.setTextSize(txtSize);
            txtWidth = (int)paint.measureText(drawString);
        }
        invalidate();
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
        paint.setColor(txtColor);
        invalidate();
    }

    /**
     * Besides returning the size, this re-measures txtWidth from the current text as a side
     * effect.
     */
    public int getTxtSize() {
        if(drawString != null) {
            paint.setTextSize(txtSize);
            txtWidth = (int)paint.measureText(drawString);
        }
        return txtSize;
    }

    public void setTxtSize(int txtSize) {
        this.txtSize = txtSize;
        paint.setTextSize(txtSize);
        if(drawString != null) {
            txtWidth = (int)paint.measureText(drawString);
        }
        invalidate();
    }

    public float getTxtHeightOffsetScale() {
        return txtHeightOffsetScale;
    }

    public void setTxtHeightOffsetScale(float txtHeightOffsetScale) {
        this.txtHeightOffsetScale = txtHeightOffsetScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawString != null && drawString.length() > 0) {
            // Example: a 200-pixel side with 60-pixel-wide text draws at x = (200 - 60) / 2 = 70
            // (integer division) and y = 200 × offset.
            canvas.drawText(drawString, (viewSize-txtWidth)/2, viewSize*txtHeightOffsetScale, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked example: EXACTLY 300 wide and EXACTLY 200 high gives a 200 × 200 view. If either
        // axis is AT_MOST, measureSize returns 0 and the normal image view measurement is used
        // instead.
        int widthSize = measureSize(widthMeasureSpec);
        int heightSize = measureSize(heightMeasureSpec);
        if(widthSize != 0 && heightSize != 0) {
            viewSize = Math.min(widthSize, heightSize);
            setMeasuredDimension(viewSize, viewSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Returns the spec size for EXACTLY and UNSPECIFIED and 0 for AT_MOST. onMeasure treats 0 as
     * the signal to fall back, so an UNSPECIFIED size of 0 falls back too.
     */
    private int measureSize(int measuredSpec) {
        int specType = MeasureSpec.getMode(measuredSpec);
        int size;
        switch(specType)
        {
            case MeasureSpec.EXACTLY:
            {
                size=MeasureSpec.getSize(measuredSpec);

                break;

            }
            case MeasureSpec.UNSPECIFIED:
            {
                size=MeasureSpec.getSize(measuredSpec);
                break;
            }

            case MeasureSpec.AT_MOST:
            default:
            {
                size=0;
            }

        }

        return size;

    }
}
