/*
 * Draws an image span centred vertically on its line's text. getSize widens the line's font
 * metrics around the text centre so a tall image fits, and draw puts the drawable at that same
 * centre, measured from the baseline. Both read the drawable's bounds, so the bounds must be set
 * before layout.
 */
package com.galmevo.view.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 图片与所在行文字竖直居中对齐的ImageSpan
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(@NonNull Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // The line grows to fit an image taller than the text.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int center = pfm.ascent + fontHeight / 2;
            // Example: ascent -40 and descent 10 give a height of 50 and a centre of -15. A 60 px
            // image then makes the ascent -45 and the descent 15.
            fm.ascent = Math.min(pfm.ascent, center - rect.height() / 2);
            fm.descent = Math.max(pfm.descent, center + rect.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance is bounds.right, so a left offset in the bounds adds to the width the span
        // takes.
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre of the text on this line, relative to the baseline y.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
