/*
 * Reserves gaps between grid items and draws divider lines in them. getItemOffsets leaves
 * mDividerWidth to the right of every item and below items not in the last span slot. onDraw draws
 * a shortened vertical line in each right gap, except for the final group of visible children. It
 * draws a horizontal line in each bottom gap, except for the last span slot. The row and column
 * tests work only with a GridLayoutManager; with any other manager every line and gap is drawn.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;

public class SceneItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint; // 画笔对象类
    private int mDividerWidth; // 分割线大小

    public SceneItemDecoration() {
        // Serves as both the stroke width and the reserved gap, so each line fills its gap.
        mDividerWidth = ThemeManager.getDimens(R.dimen.fmwk_dimen_half);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置线宽
        mPaint.setStrokeWidth(mDividerWidth);
        // 设置绘制颜色
        mPaint.setColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_grayer)));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    // 绘制
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Tests the visible child index: with 2 spans, indices 1, 3 and 5 get no line.
            if (isLastRow(parent, i)) { // 跳过最后一行
                continue;
            }
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Adding mDividerWidth carries the line across the vertical gap so neighbouring lines
            // meet.
            final int right = child.getRight() + params.rightMargin + mDividerWidth;
            final float y = child.getBottom() + params.bottomMargin + mDividerWidth / 2;
            c.drawLine(left, y, right, y, mPaint);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (isLastColumn(parent, i, childCount)) { // 跳过最右侧一列
                continue;
            }
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Trims 20% of the height from each end, so height 100 gives offset 20 and a line over
            // the middle 60.
            final int offset = (int) (0.4 * child.getHeight() / 2F);
            final int top = child.getTop() - params.topMargin + offset;
            final int bottom = child.getBottom() + params.bottomMargin - offset;
            final float x = child.getRight() + params.rightMargin + mDividerWidth / 2;
            c.drawLine(x, top, x, bottom, mPaint);
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int childCount) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final int maxSpanCount = ((GridLayoutManager) manager).getSpanCount();
            // Finds the first child of the last, possibly partial, span group: with span 2, both 5
            // and 6 children give lastLinePos 4, so index 4, or indices 4 and 5, skip their line.
            final int lastLineSpanCount = childCount % maxSpanCount;
            // 最后一行的pos进行赋值
            final int lastLinePos = childCount - (lastLineSpanCount == 0 ? maxSpanCount :
                    lastLineSpanCount);
            return pos < childCount && pos >= lastLinePos;
        } else {
            return false;
        }
    }

    // 判断是否为我们项目中的最后一行的方法，和确定是否是最后一列一样
    private boolean isLastRow(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final int maxSpanCount = ((GridLayoutManager) manager).getSpanCount();
            // True for every span-th index (1, 3, 5 with span 2), the last span slot; in a
            // horizontal grid that is the bottom row of each column.
            return (pos + 1) % maxSpanCount == 0;
        } else {
            return false;
        }
    }

    // 该方法只设置每个 item 的右、下间距
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the adapter position; NO_POSITION (-1) gives 0 % span == 0, so such a view counts
        // as last row and gets no bottom gap.
        if (isLastRow(parent, parent.getChildAdapterPosition(view))) {
            // 只设置右面
            outRect.set(0, 0, mDividerWidth, 0);
        } else {
            // 下右
            outRect.set(0, 0, mDividerWidth, mDividerWidth);
        }
    }
}
