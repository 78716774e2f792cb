/*
 * Makes a horizontal RecyclerView stop on whole pages of its padded width. A fling is consumed and
 * replaced by a smooth scroll to the page under the current offset, or the next page for positive
 * velocity. When scrolling goes idle between pages, it scrolls to the nearest page. When it goes
 * idle on a boundary, a changed index is stored and reported.
 */
package com.galmevo.multisensor6.view;

import android.support.v7.widget.RecyclerView;

/**
 * 让横向滚动的 RecyclerView 按整页停下: 手指离开后滚到最近的一页(快速滑动时翻到下一页),
 * 页码变化时通知监听者
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private final RecyclerView mRecyclerView;
    private onPageChangeListener mListener;
    /** 最近一次滑动的方向, 正数向左翻(下一页) */
    private int mFlingDirection;
    private int mPageIndex;

    public PagingScrollHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning true below consumes the fling, so the list does not coast by itself
                // and only the smooth scroll moves it.
                mFlingDirection = Integer.signum(velocityX);
                // With width 1000 and offset 1400 the page is 1: positive velocity targets page 2,
                // while zero or negative velocity settles back on page 1.
                scrollToPage(pageAt(offset()) + (mFlingDirection > 0 ? 1 : 0));
                return true;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int width = pageWidth();
                // The width is 0 or less before layout or when the padding fills the view, and it
                // would be a divisor below.
                if (width <= 0) {
                    return;
                }
                int offset = offset();
                if (offset % width != 0) {
                    // 停在两页之间: 回到离得近的一页
                    scrollToPage(Math.round(offset / (float) width));
                    return;
                }
                int index = offset / width;
                if (index != mPageIndex) {
                    mPageIndex = index;
                    if (mListener != null) {
                        mListener.onPageChange(index);
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mListener = listener;
    }

    private void scrollToPage(int index) {
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        // The page count is rounded up, so the index is clamped to 0..pages-1; a range of 2500 at
        // width 1000 gives 3 pages.
        int pages = (mRecyclerView.computeHorizontalScrollRange() + width - 1) / width;
        index = Math.max(0, Math.min(index, pages - 1));
        mRecyclerView.smoothScrollBy(index * width - offset(), 0);
    }

    private int pageAt(int offset) {
        int width = pageWidth();
        return width <= 0 ? 0 : offset / width;
    }

    private int offset() {
        return mRecyclerView.computeHorizontalScrollOffset();
    }

    private int pageWidth() {
        return mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight();
    }
}
