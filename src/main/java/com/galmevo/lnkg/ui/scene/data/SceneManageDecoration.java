/*
 * Draws grid divider lines between the visible children of a RecyclerView that uses a
 * GridLayoutManager. getItemOffsets reserves mDividerWidth on the right and bottom of every item,
 * and onDraw paints into that gap: a shortened vertical line right of each child outside the last
 * column, then a horizontal line under each child outside the last row, pulled in by mEdgeMargin
 * at the outer columns. Column and row come from the child's index among attached views and the
 * span count, so each item is counted as one span.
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

/**
 * 场景列表使用的网格分割线
 */
public class SceneManageDecoration extends RecyclerView.ItemDecoration {
    /**
     * Shared by both drawing passes; the constructor sets its stroke width, color and style once,
     * before any onDraw.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 线的宽度
    private int mDividerWidth = ThemeManager.getDimens(R.dimen.fmwk_dimen_half);
    // 最左/最右边需要留出的边距
    private int mEdgeMargin = ThemeManager.getDimens(R.dimen.bsvw_margin_big);

    public SceneManageDecoration(){
        mPaint.setStrokeWidth(mDividerWidth);
        // 颜色: 主题配置优先, 默认灰色
        mPaint.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_grayer)));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 绘制竖线
        drawVertical(c, parent);
        // 绘制横线
        drawHorizontal(c, parent);
    }

    // 绘制横线
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            // 只对网格布局应用
            return;
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 最下面一排不绘制
            if (isLastRow(parent, i)) {
                continue;
            }

            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft() - params.leftMargin;
            // Extending by mDividerWidth makes the line also cover the gap reserved to the right
            // of the child, so lines of neighbouring cells meet.
            int right = child.getRight() + params.rightMargin + mDividerWidth;
            int top = child.getBottom() + params.bottomMargin;

            // With span 3, child indices 0, 3 and 6 take the left inset and 2, 5 and 8 take the
            // right inset.
            if (isFirstColumn(parent, i)) {
                // 第一列的左边距缩回一些
                left += mEdgeMargin;
            }
            if (isLastColumn(parent, i)) {
                // 最后一列的右边距缩回一些
                right -= mEdgeMargin;
            }
            c.drawLine(left, top, right, top, mPaint);
        }
    }

    // 绘制竖线
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 最右一列不绘制
            if (isLastColumn(parent, i)) {
                continue;
            }

            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 重新计算一下子 view 分割线的范围, 两端各缩小一点, 避免太长影响美观
            int offset = (int) (child.getHeight() * 0.4 / 2);
            int top = child.getTop() - params.topMargin + offset;
            int bottom = child.getBottom() + params.bottomMargin - offset;

            // Centres the line in the right-hand gap from getItemOffsets; integer division means a
            // width of 1 adds 0.
            final int left = child.getRight() + params.rightMargin + mDividerWidth / 2;
            final int right = left;
            c.drawLine(left, top, right, bottom, mPaint);
        }
    }

    // 是否第一列
    private boolean isFirstColumn(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // pos is the index among attached children; with span 4, indices 0, 4 and 8 are in the
            // first column.
            if (pos % spanCount == 0) {
                // 余数为 0, 即放在第一列
                return true;
            }

            return false;
        }
        return false;
    }

    // 是否最后一列
    private boolean isLastColumn(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // Adding one moves the last column onto the multiples of span: with span 3, indices 2,
            // 5 and 8 match.
            if ((pos + 1) % spanCount == 0) {
                // 余数为 0, 即放在最后一列
                return true;
            }
        }

        return false;
    }

    // 是否最后一排
    private boolean isLastRow(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int totalCount = parent.getChildCount();
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int remainder = totalCount % spanCount;
            // A full last row has no remainder, so the row size falls back to span: 6 children
            // with span 3 give rowSize 3 (indices 3 to 5), while 7 give rowSize 1 (index 6 only).
            int rowSize = remainder == 0 ? spanCount : remainder;
            if (pos >= totalCount - rowSize && pos < totalCount) {
                // 位于最后一排
                return true;
            }
        }

        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 右侧和底部留出分割线宽度, 方便绘制分割线
        outRect.set(0, 0, mDividerWidth, mDividerWidth);
    }
}
