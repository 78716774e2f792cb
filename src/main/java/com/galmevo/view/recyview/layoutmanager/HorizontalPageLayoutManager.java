/*
 * Lays out adapter items as horizontal pages of rows × columns equal cells, filling each page row
 * by row before the next page begins one usable width further right. getItemRect places every item
 * in a virtual strip holding all pages, and mOffsetX is the scroll position along that strip. fill
 * scraps the attached views, then adds, measures and positions only items whose rectangle meets
 * the visible window, and finally recycles the leftover scraps. onLayoutChildren and
 * scrollHorizontallyBy call fill directly, and scrollToPosition reaches it through requestLayout.
 * The compute methods report the offset, the full strip width and one page width for scrollbars.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向分页的网格布局: 每页rows行columns列, 项按行排满一页后排到右侧下一页, 横向滚动.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    private final int mRows;
    private final int mColumns;
    /**
     * The number of items per page, used in every page and index calculation.
     */
    private final int mPageSize;
    /** 当前横向偏移 */
    private int mOffsetX = 0;

    public HorizontalPageLayoutManager(int rows, int columns) {
        // Rows and columns are at least 1, so the page size and the divisions by rows and columns
        // never see zero.
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        mPageSize = mRows * mColumns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPageCount() {
        // Ceiling division. Example: 25 items with a page size of 12 give (25 + 11) / 12 = 3
        // pages, and 0 items give 0 pages.
        return (getItemCount() + mPageSize - 1) / mPageSize;
    }

    /** 可滚动的最大偏移 */
    private int getMaxOffset() {
        // The start of the last page. Example: 3 pages at 300px give 600. With no items (0 - 1) *
        // width is negative, and max turns it into 0.
        return Math.max(0, (getPageCount() - 1) * getUsableWidth());
    }

    /** position项在全部页面中的位置(不含滚动偏移) */
    private Rect getItemRect(int position) {
        // Integer division drops any remainder, so leftover pixels stay empty at the right and
        // bottom of each page.
        int itemWidth = getUsableWidth() / mColumns;
        int itemHeight = getUsableHeight() / mRows;
        int page = position / mPageSize;
        int index = position % mPageSize;
        // Example with 3 rows, 4 columns and a usable width of 400 (cells 100 wide): position 17
        // is page 1, index 5, column 1, row 1. That gives left = 400 + 100 = 500 and top = one
        // cell height.
        int left = page * getUsableWidth() + (index % mColumns) * itemWidth;
        int top = (index / mColumns) * itemHeight;
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With nothing to show, or before the view has a usable width, every view is recycled and
        // scrolling restarts at 0.
        if (getItemCount() == 0 || getUsableWidth() <= 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = 0;
            return;
        }
        // The offset is clamped again because the data or the size may have shrunk since the last
        // scroll.
        mOffsetX = Math.max(0, Math.min(mOffsetX, getMaxOffset()));
        fill(recycler);
    }

    /** 回收全部子View后只布局可见范围内的项 */
    private void fill(RecyclerView.Recycler recycler) {
        // All attached views become scrap, so the loop below can pick up the still-visible ones
        // again through getViewForPosition.
        detachAndScrapAttachedViews(recycler);
        int itemWidth = getUsableWidth() / mColumns;
        int itemHeight = getUsableHeight() / mRows;
        Rect visible = new Rect(mOffsetX, 0, mOffsetX + getUsableWidth(), getUsableHeight());
        // Every adapter position is tested against the window on each pass, so the cost of one
        // fill grows with the item count.
        for (int i = 0, count = getItemCount(); i < count; i++) {
            Rect rect = getItemRect(i);
            if (!Rect.intersects(visible, rect)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            // The layout params were just set to the exact cell size, so the child is measured to
            // exactly one cell.
            measureChildWithMargins(child, getWidth() - itemWidth, getHeight() - itemHeight);
            // Strip coordinates become view coordinates by subtracting the scroll offset and
            // adding the padding.
            layoutDecoratedWithMargins(child, rect.left - mOffsetX + getPaddingLeft(), rect.top + getPaddingTop(),
                    rect.right - mOffsetX + getPaddingLeft(), rect.bottom + getPaddingTop());
        }
        // Views scrapped and not reused this pass go back to the pool.
        for (RecyclerView.ViewHolder vh : new java.util.ArrayList<>(recycler.getScrapList())) {
            // recycleView takes the holder off the scrap list, which is why the loop walks a copy
            // of that list.
            recycler.recycleView(vh.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: an offset of 550, a maximum of 600 and dx 100 give target 600 and return 50, so
        // RecyclerView sees the other 50 as unconsumed at the edge.
        int target = Math.max(0, Math.min(mOffsetX + dx, getMaxOffset()));
        int consumed = target - mOffsetX;
        // At either end nothing moves, and the views are left untouched.
        if (consumed == 0) {
            return 0;
        }
        mOffsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Jumps to the start of the item's page. Example: position 17 with a page size of 12 is
        // page 1, giving offset = one usable width, capped at the maximum.
        mOffsetX = Math.min(getMaxOffset(), (position / mPageSize) * getUsableWidth());
        // The new offset is applied in onLayoutChildren, which clamps it and fills.
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // The range is the width of all pages together, and the extent is one page, which matches
        // the paging.
        return getPageCount() * getUsableWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getUsableWidth();
    }
}
