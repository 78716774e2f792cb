/*
 * Scroll listener that tells a subclass whether the list can scroll any further forward. It
 * reports once after the list's pending work runs and again after every scroll step. Horizontal
 * linear layouts are checked sideways, and all other layouts vertically.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表滚动监听: 报告是否已滚动到末尾(创建时和每次滚动后)
 */
public abstract class SimpleOnEndScrollListener extends RecyclerView.OnScrollListener {

    public SimpleOnEndScrollListener(@NonNull final RecyclerView recyclerView) {
        // Reports the first state once the list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for the view's queued work, so the first check sees the list after
                // layout.
                onEndScroll(isAtEnd(recyclerView));
            }
        });
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Runs on every scroll step, so the same value is often reported many times in a row.
        onEndScroll(isAtEnd(recyclerView));
    }

    private static boolean isAtEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            return !recyclerView.canScrollHorizontally(1);
        }
        // Any layout manager that is not a horizontal LinearLayoutManager is treated as vertical.
        return !recyclerView.canScrollVertically(1);
    }

    /**
     * @param atEnd true已滚动到末尾(或无法滚动)
     */
    public abstract void onEndScroll(boolean atEnd);
}
