/*
 * Divider decoration drawn over the children after they are drawn. Each child whose holder does
 * not draw its own decoration gets a horizontal line under it unless it reaches the list bottom,
 * and a vertical line to its right unless it reaches the right edge. The line width comes from dp,
 * and the color comes from the theme unless set later.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * RecyclerView 分割线: 每项底部一条横线(项未到列表底部时), 右侧未到列表右边时一条竖线;
 * Holder可通过{@link BaseHolder#drawDecoration}自行绘制或不绘制.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    /** 默认线宽 0.5dp */
    private static final float DEF_LINE_WIDTH_DP = 0.5f;

    protected Paint mPaint;
    /** 线宽的一半, 线画在项底边之下 */
    protected float mSpace;
    /** 横线在贴边一侧的缩进(px) */
    protected int mVerticalPadding = 0;

    public SimpleItemDecoration(Context context) {
        this(context, DEF_LINE_WIDTH_DP);
    }

    public SimpleItemDecoration(Context context, float dpWidth) {
        float width = SysUtils.Dimen.dp2px(context, dpWidth);
        // The stroke is centered on its path, so drawing at bottom + width/2 puts the whole line
        // just below the item's edge.
        mSpace = width / 2;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(width);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The theme value is used when available, with the given fallback color otherwise.
        mPaint.setColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, 0x33000000));
    }

    public void setLineColor(@ColorInt int color) {
        mPaint.setColor(color);
    }

    /**
     * @param padding 横线贴边一侧的缩进, 单位px
     */
    public void setVerticalPadding(int padding) {
        mVerticalPadding = padding;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
            // A true return means the holder handled its own divider, or chose none. The index
            // passed is the child index, not the adapter position.
            if (vh instanceof BaseHolder && ((BaseHolder) vh).drawDecoration(canvas, parent, i, mPaint)) {
                continue;
            }
            int left = child.getLeft();
            int right = child.getRight();
            int bottom = child.getBottom();
            // Example: with a parent height of 1000, a child whose bottom is 1000 gets no
            // horizontal line.
            if (bottom < parent.getHeight()) {
                // A child touching the left edge is indented only on the left, even when it also
                // reaches the right edge.
                if (left == 0) {
                    left += mVerticalPadding;
                } else if (right == parent.getWidth()) {
                    right -= mVerticalPadding;
                }
                canvas.drawLine(left, bottom + mSpace, right, bottom + mSpace, mPaint);
            }
            // Uses the child's own right edge, not the right value indented above.
            if (child.getRight() < parent.getWidth()) {
                canvas.drawLine(child.getRight() + mSpace, child.getTop(), child.getRight() + mSpace,
                        bottom, mPaint);
            }
        }
    }
}
