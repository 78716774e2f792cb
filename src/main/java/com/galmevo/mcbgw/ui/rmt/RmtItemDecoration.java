/*
 * Draws divider lines over a RecyclerView after its children are drawn. One line runs along the
 * top edge, and one runs under each child whose bottom does not pass the parent's bottom, indented
 * on the left by mVerticalPadding. Colour and stroke come from a single shared Paint set up in the
 * constructor.
 */
package com.galmevo.mcbgw.ui.rmt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

public class RmtItemDecoration extends RecyclerView.ItemDecoration {
    protected Paint mPaint;
    protected int mSpace;
    /**
     * Only affects drawing through the Paint, so change it with setLineColor, which updates both
     * the field and the Paint.
     */
    protected int mLineColor = 0x33FFFFFF;
    protected int mVerticalPadding;

    public RmtItemDecoration(@NonNull Context context, float dp) {
        // The dp argument becomes the stroke width in pixels; for example, 1dp on a 3x density
        // screen gives a 3px line.
        int px = SysUtils.Dimen.dp2px(context, dp);
        mSpace = px / 2;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(px);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Used as a left inset for the child divider lines, not as vertical spacing.
        mVerticalPadding = SysUtils.Dimen.dp2px(context, 12);
    }

    public void setLineColor(int color) {
        mLineColor = color;
        mPaint.setColor(mLineColor);
    }

    public void setChildVerticalPadding(int padding) {
        // Takes pixels directly, unlike the constructor, which converts dp itself.
        mVerticalPadding = padding;
    }

    /**
     * 设置分割线
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // 绘制顶部的分割线
        c.drawLine(0, 0, parent.getRight(), 0, mPaint);

        // 绘制子View底部的分割线
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            int viewBottom = child.getBottom();
            // Children whose bottom lies beyond parent.getBottom() get no divider.
            if (viewBottom <= parent.getBottom()) {
                int startX = child.getLeft();
                int stopX = child.getRight();
                c.drawLine(startX + mVerticalPadding, viewBottom, stopX, viewBottom, mPaint);
            }
        }
    }
}
