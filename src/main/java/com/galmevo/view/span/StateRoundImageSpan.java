/*
 * Builds spannable text that shows a multi-channel on/off state as a row of small shapes. build
 * appends one space per channel and attaches a span to it, and bit i of the status decides whether
 * shape i is on. Each span takes up its shape width plus a gap of half its height. draw centres a
 * rounded rectangle on the middle of the text, filled in the main color when on and outlined in
 * gray when off. The three public builders differ only in shape and in the fraction of the text
 * size used for the shape's height.
 */
package com.galmevo.view.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 多路开关状态的图形描述: 每一路一个圆点(或椭圆), 开的一路实心主色, 关的一路灰色空心.
 * 第i路(从0起)的状态为状态值的第i位.
 */
public class StateRoundImageSpan extends ReplacementSpan {

    private static final int SHAPE_ROUND = 0;
    private static final int SHAPE_OVAL = 1;

    /**
     * Shape height in pixels. It is also the width for circles and the corner radius base.
     */
    private final int mSize;
    private final boolean mOn;
    private final int mShape;
    /**
     * Reused on every draw to avoid allocating a rectangle per frame.
     */
    private final RectF mRect = new RectF();

    private StateRoundImageSpan(int size, boolean on, int shape) {
        mSize = size;
        mOn = on;
        mShape = shape;
    }

    /** 圆点, 直径为字号的一半 */
    public static SpannableStringBuilder buildStateRound(Context context, @DimenRes int textSizeRid, int num, int status) {
        return build(context, textSizeRid, num, status, SHAPE_ROUND, 0.5f);
    }

    /** 小圆点, 直径为字号的三分之一 */
    public static SpannableStringBuilder buildStateRoundSmall(Context context, @DimenRes int textSizeRid, int num, int status) {
        return build(context, textSizeRid, num, status, SHAPE_ROUND, 0.34f);
    }

    /** 椭圆, 高为字号的一半, 宽为高的两倍 */
    public static SpannableStringBuilder buildStateOval(Context context, @DimenRes int textSizeRid, int num, int status) {
        return build(context, textSizeRid, num, status, SHAPE_OVAL, 0.5f);
    }

    private static SpannableStringBuilder build(Context context, @DimenRes int textSizeRid, int num, int status,
                                                int shape, float scale) {
        // Example: a 24px text size gives 12 at scale 0.5 and round(8.16) = 8 at 0.34. The result
        // is never below 1.
        int size = Math.max(1, Math.round(context.getResources().getDimensionPixelSize(textSizeRid) * scale));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < num; i++) {
            int start = builder.length();
            builder.append(' ');
            // Example: status 5 (binary 101) with num 3 gives on, off, on. Java masks the shift
            // count, so for i of 32 or more bit i mod 32 is tested. With num 0 or below, the
            // result is empty.
            builder.setSpan(new StateRoundImageSpan(size, (status & (1 << i)) != 0, shape), start,
                    start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private int getShapeWidth() {
        // Ovals are twice as wide as they are high, and round shapes are square.
        return mShape == SHAPE_OVAL ? mSize * 2 : mSize;
    }

    /**
     * The font metrics are left alone, so the line height stays that of the surrounding text.
     * Example: size 12 takes 12 + 6 = 18px when round and 24 + 6 = 30px as an oval.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The shape is followed by a gap of half its height.
        return getShapeWidth() + mSize / 2;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so this is the middle of the glyph box. Example: baseline 100,
        // ascent -20 and descent 6 give 93.
        float centerY = y + (fm.descent + fm.ascent) / 2f;
        // A fresh paint is used, so the text paint passed in keeps its own style and color.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The outline is a sixth of the size but at least 1px. Example: size 12 gives 2px.
        float stroke = Math.max(1, mSize / 6f);
        if (mOn) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(ThemeManager.getColor(R.color.comm_main));
        } else {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(stroke);
            p.setColor(ThemeManager.getColor(R.color.comm_gray));
        }
        // Half the stroke is pulled in on every side, so an outlined shape ends up the same outer
        // size as a filled one.
        float inset = mOn ? 0 : stroke / 2;
        mRect.set(x + inset, centerY - mSize / 2f + inset, x + getShapeWidth() - inset, centerY + mSize / 2f - inset);
        // A corner radius of half the height gives a circle for round shapes and a stadium for
        // ovals.
        canvas.drawRoundRect(mRect, mSize / 2f, mSize / 2f, p);
    }
}
