/*
 * Draws every laid-out line itself, spreading the leftover width evenly between characters on each
 * line except the last line of a paragraph. Line breaks and baselines come from the layout the
 * superclass built. Before that layout exists, the default drawing is used.
 */
package com.galmevo.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 两端对齐的多行文字: 除段落最后一行外, 每行把剩余宽度平均分到字符之间
 */
public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context) {
        this(context, null);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Colour and drawable state are set here because super.onDraw, which would set them, is
        // not called once a layout exists.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // A line that ends in a newline, or the view's last line, ends a paragraph and is
            // drawn left-aligned as it is.
            boolean lastOfParagraph = line.endsWith("\n") || i == layout.getLineCount() - 1;
            String drawLine = line.replace("\n", "");
            // A one-character line has no space between characters to share, so it is drawn
            // plainly.
            if (lastOfParagraph || drawLine.length() <= 1) {
                canvas.drawText(drawLine, getPaddingLeft(), y, paint);
                continue;
            }
            float lineWidth = StaticLayout.getDesiredWidth(drawLine, paint);
            // Example: viewWidth 300, a measured line of 270 and 11 characters give a gap of 3 px,
            // so the last character ends at the right edge.
            float gap = (viewWidth - lineWidth) / (drawLine.length() - 1);
            float x = getPaddingLeft();
            for (int c = 0; c < drawLine.length(); c++) {
                String ch = String.valueOf(drawLine.charAt(c));
                canvas.drawText(ch, x, y, paint);
                x += StaticLayout.getDesiredWidth(ch, paint) + gap;
            }
        }
    }
}
