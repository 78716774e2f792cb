/*
 * RecyclerView decoration that draws dashed lines between the cells of a fixed grid of rowCount by
 * columnCount. The grid is computed from the parent's size minus its padding, not from the
 * children's positions. getItemOffsets insets each child by half a line width on every side. The
 * constructor raises counts below 1 to 1 and converts the default width of 1 dp to pixels.
 */
package com.galmevo.multisensor6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class Mul6GridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DF_LINE_COLOR = 0x33ffffff;

    /**
     * Starts as 1 and is multiplied by the display density in the constructor. The cast truncates,
     * so density 3.0 gives 3 px and density 1.5 gives 1 px.
     */
    private int mLineWidth = 1;
    private int rowCount;
    private int columnCount;
    private Paint mPaint;
    private Path mPath;

    public Mul6GridItemDecoration(@NonNull Context context, int rowCount, int columnCount,
                                  @ColorInt int pathColor) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(pathColor);
        // Dashes 15 px long with 15 px gaps; the phase of 5 shifts where the pattern starts along
        // each line.
        mPaint.setPathEffect(new DashPathEffect(new float[]{15, 15, 15, 15}, 5));
        mPaint.setStrokeWidth(mLineWidth);

        mPath = new Path();

        // A count of 0 or below becomes 1, so onDrawOver never divides by zero when it computes
        // cell sizes.
        if (rowCount <= 0) {
            rowCount = 1;
        }
        if (columnCount <= 0) {
            columnCount = 1;
        }
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        float density = context.getResources().getDisplayMetrics().density;
        mLineWidth = (int) (mLineWidth * density);
        mPaint.setStrokeWidth(mLineWidth);
    }

    public Mul6GridItemDecoration(Context context, int rowCount, int spanCount) {
        this(context, rowCount, spanCount, DF_LINE_COLOR);
    }

    /**
     * 设置线宽，单位px，默认1dp
     * @param lineWidth 线宽
     */
    public void setLineWidth(int lineWidth) {
        // The width is taken in pixels with no density scaling, and it changes both the stroke and
        // the half-width insets returned by getItemOffsets.
        mLineWidth = lineWidth;
        mPaint.setStrokeWidth(mLineWidth);
    }

    /**
     * 设置线颜色
     * @param pathColor 线颜色
     */
    public void setLineColor(int pathColor) {
        mPaint.setColor(pathColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Each side gets half the width, and two neighbouring cells together get about one full
        // width. Integer division truncates: width 3 gives 1 per side, 2 px between cells.
        outRect.set(mLineWidth / 2, mLineWidth / 2, mLineWidth / 2, mLineWidth / 2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // 需要考虑 parent 的padding
        int paddingTop = parent.getPaddingTop();
        int paddingBottom = parent.getPaddingBottom();
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        int pw = parent.getWidth() - paddingLeft - paddingRight;
        int ph = parent.getHeight() - paddingTop - paddingBottom;

        // Float division keeps fractional cells: a content width of 300 px with 3 columns gives
        // cells 100 px wide, and 7 rows over 500 px gives about 71.43 px.
        float cellWidth = pw / (float) columnCount;
        float cellHeight = ph / (float) rowCount;

        float beginX;
        float endX;
        float beginY;
        float endY;
        int cellCnt = rowCount * columnCount;
        // The loop covers every cell of the configured grid, not the parent's children, so all
        // lines are drawn whatever the item count.
        for (int childIdx = 0; childIdx < cellCnt; childIdx++) {
            // With 3 columns, childIdx 4 is column 4 % 3 = 1 and row 4 / 3 = 1. So beginX is
            // paddingLeft + 100 for 100 px cells, and beginY is paddingTop + cellHeight.
            beginX = paddingLeft + childIdx % columnCount * cellWidth;
            endX = beginX + cellWidth;
            beginY = paddingTop + childIdx / columnCount * cellHeight;
            endY = beginY + cellHeight;
            // No line on the outer right or bottom edge: the last column's right line and the
            // last row's bottom line are skipped.
            if (childIdx % columnCount != columnCount - 1) {
                mPath.reset();
                // The vertical line sits half a line width right of the cell's right edge, while
                // the horizontal line below sits half a width above its bottom edge.
                mPath.moveTo(endX + mLineWidth / 2, beginY);
                mPath.lineTo(endX + mLineWidth / 2, endY);
                c.drawPath(mPath, mPaint);
            }
            if (childIdx / columnCount != rowCount - 1) {
                // The path is reset before each segment, so each drawPath call strokes only one
                // line.
                mPath.reset();
                mPath.moveTo(beginX, endY - mLineWidth / 2);
                mPath.lineTo(endX, endY - mLineWidth / 2);
                c.drawPath(mPath, mPaint);
            }
        }
    }
}
