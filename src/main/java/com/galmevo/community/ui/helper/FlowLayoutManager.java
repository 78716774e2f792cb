/*
 * Places RecyclerView items left to right and wraps them into rows, aligning each row by mGravity.
 * onLayoutChildren measures and places every item in one pass and records the total height.
 * scrollVerticallyBy then shifts the placed views within the limit that height sets.
 */
package com.galmevo.community.ui.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局: 子项从左到右排列, 一行放不下时换行; 每行按 gravity 左对齐、居中或右对齐, 可上下滚动.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    public static final int GRAVITY_START = 0;
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_END = 2;

    private int mGravity = GRAVITY_START;
    /** 已滚动的距离 */
    private int mScrollOffset;
    /** 所有子项排完后的总高度 */
    private int mContentHeight;

    public FlowLayoutManager(Context context) {
        // Sizes come from the measured items, so the context is not needed.
    }

    /**
     * 每行的对齐方式
     * @param gravity {@link #GRAVITY_START} / {@link #GRAVITY_CENTER} / {@link #GRAVITY_END}
     */
    public void setGrivity(int gravity) {
        mGravity = gravity;
        // Rows are placed only during layout, so a new gravity needs a fresh layout to show.
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // With auto-measure, RecyclerView sizes itself from this layout when its own size is
        // wrap_content.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass starts from scratch: all views are scrapped, then each position is fetched
        // again and placed.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            // With no items there is nothing to scroll, so both the offset and the height reset to
            // zero.
            mScrollOffset = 0;
            mContentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int x = left;
        int lineHeight = 0;
        List<View> line = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child) + margins(child, true);
            int h = getDecoratedMeasuredHeight(child) + margins(child, false);
            // A row wraps only when it already holds an item. This way an item wider than the row
            // still gets a row of its own instead of looping.
            if (x + w > right && !line.isEmpty()) {
                // For example, with a 300 px row and items 120 px wide, the third item gives 240 +
                // 120 > 300. The first two items are placed with 60 px free, and centre gravity
                // shifts them right by 30.
                layoutLine(line, top, right - x);
                line.clear();
                top += lineHeight;
                x = left;
                lineHeight = 0;
            }
            line.add(child);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row is never placed inside the loop, so it is placed here with whatever width
        // is left.
        layoutLine(line, top, right - x);
        mContentHeight = top + lineHeight + getPaddingBottom();
        // Clamping keeps the old scroll position from pointing past the end after the content
        // shrinks.
        mScrollOffset = Math.min(mScrollOffset, Math.max(0, mContentHeight - getHeight()));
        // Rows are placed as if unscrolled, then all of them are shifted up by the current offset.
        offsetChildrenVertical(-mScrollOffset);
    }

    /** 按对齐方式放置一行, free 为行尾剩余宽度 */
    private void layoutLine(List<View> line, int top, int free) {
        int x = getPaddingLeft();
        if (mGravity == GRAVITY_CENTER) {
            // Integer division drops an odd pixel, so a row with 61 px free moves right by 30.
            x += free / 2;
        } else if (mGravity == GRAVITY_END) {
            x += free;
        }
        for (View child : line) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int l = x + lp.leftMargin;
            int t = top + lp.topMargin;
            layoutDecorated(child, l, t, l + getDecoratedMeasuredWidth(child),
                    t + getDecoratedMeasuredHeight(child));
            // The step includes both margins, matching the width the measuring loop used for the
            // same child.
            x += getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        }
    }

    private static int margins(View child, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // For example, content 1000 px tall in a 400 px view gives max 600. At offset 550, dy 100
        // moves to 600 and returns 50. A result smaller than dy tells RecyclerView the edge was
        // reached.
        int max = Math.max(0, mContentHeight - getHeight());
        int target = Math.max(0, Math.min(max, mScrollOffset + dy));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
