/*
 * Makes text look heavier by switching the view's text paint to fill plus a thin stroke just
 * before the normal TextView drawing.
 */
package com.galmevo.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 中粗体文字: 用细描边加粗, 比普通字重, 比粗体轻
 */
public class MediumBoldTextView extends AppCompatTextView {

    /**
     * In pixels, not scaled by density.
     */
    private static final float STROKE_WIDTH = 0.8f;

    public MediumBoldTextView(Context context) {
        this(context, null);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // Set before super.onDraw so the superclass draws with the stroke; the setting stays on
        // the view's paint afterwards.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        super.onDraw(canvas);
    }
}
