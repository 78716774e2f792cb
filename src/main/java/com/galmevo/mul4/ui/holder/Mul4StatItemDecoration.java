/*
 * Draws separators on top of the already drawn children, using a one-pixel, translucent white,
 * anti-aliased paint.
 */
package com.galmevo.mul4.ui.holder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 读数网格的分割线: 每项的右边(最后一列除外)和下边(最后一行除外)画一条细线
 */
public class Mul4StatItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Mul4StatItemDecoration() {
        mPaint.setColor(0x33FFFFFF);
        mPaint.setStrokeWidth(1);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Any layout manager other than a grid counts as one column, so no right lines are drawn
        // and every child except the last gets a bottom line.
        int span = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int count = parent.getChildCount();
        // Rows are rounded up: 7 children with span 3 give (7+2)/3 = 3 rows, so child 6 sits in
        // row 2, the last row, and gets no bottom line.
        int rows = (count + span - 1) / span;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (i % span != span - 1) {
                c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
            }
            if (i / span != rows - 1) {
                c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mPaint);
            }
        }
    }
}
