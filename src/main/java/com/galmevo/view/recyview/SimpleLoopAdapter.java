/*
 * Adapter that repeats its data endlessly when it has more than one item. The count is
 * Integer.MAX_VALUE and each position maps to a data index by modulo. On attach or data change it
 * jumps to a position near the middle that shows index 0, so the user can swipe both ways. A
 * main-thread handler can page forward every 3000 ms. A scroll listener forwards scroll states to
 * visible holders and reports the current data index once scrolling stops.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 可无限循环的适配器: 多于一项时位置无限延伸(数据下标为位置取模), 可定时自动滚到下一页.
 * 配合{@link LoopLayoutManager}和PagerSnapHelper使用.
 */
public class SimpleLoopAdapter extends BaseRecyclerAdapter {

    /** 自动滚动间隔 */
    private static final long LOOP_INTERVAL_MS = 3000;
    /** 多项时的虚拟项数 */
    private static final int LOOP_COUNT = Integer.MAX_VALUE;

    /**
     * Bound to the main looper so paging always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLooping;
    private OnPositionChange mPositionChangeListener;
    private BaseRecyclerAdapter mParentAdapter;
    /**
     * -1 matches no index, so the next report always reaches the listener.
     */
    private int mLastPosition = -1;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // The page does not move while the parent list is being scrolled.
            if (isRefreshEnable()) {
                scrollToNext();
            }
            // Reposts itself even when this round was skipped, so the loop keeps running until
            // stopLoop removes it.
            mHandler.postDelayed(this, LOOP_INTERVAL_MS);
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (vh instanceof OnScrollStateChange) {
                    ((OnScrollStateChange) vh).onScrollStateChange(newState);
                }
            }
            // Reporting only on idle avoids a burst of index changes during a swipe.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifyPositionChange();
            }
        }
    };

    /**
     * Package-private, so it can only be created from within this package.
     */
    SimpleLoopAdapter(@NonNull BaseHolderFactory factory) {
        super(factory);
        // The same data shows at many positions, so its id is not unique.
        setHasStableIds(false);
    }

    /**
     * 页面(数据下标)改变的监听
     */
    public void setOnPositionChangeListener(OnPositionChange listener) {
        mPositionChangeListener = listener;
    }

    /**
     * 本列表嵌在另一列表项中时设置外层适配器, 外层滚动时不自动翻页
     */
    public void setParentRecycler(BaseRecyclerAdapter parentAdapter) {
        mParentAdapter = parentAdapter;
    }

    @Override
    public boolean isRefreshEnable() {
        // Paging is held back while the outer list scrolls; with no outer adapter set it is always
        // allowed.
        return mParentAdapter == null || mParentAdapter.isIdleScrollState();
    }

    public boolean isLooping() {
        return mLooping;
    }

    /** 开始定时翻页(只有一项时不翻) */
    public void startLoop() {
        // Removing first keeps repeated calls from queuing more than one pending run.
        mHandler.removeCallbacks(mLoopRunnable);
        mLooping = mDatas.size() > 1;
        if (mLooping) {
            mHandler.postDelayed(mLoopRunnable, LOOP_INTERVAL_MS);
        }
    }

    public void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mLoopRunnable);
    }

    /** 平滑滚动到下一页 */
    public void scrollToNext() {
        RecyclerView recyclerView = getAttachedRecycler();
        if (recyclerView == null || mDatas.size() <= 1
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int current = manager.findFirstVisibleItemPosition();
        // Guards against moving past the last virtual position.
        if (current != RecyclerView.NO_POSITION && current + 1 < getItemCount()) {
            recyclerView.smoothScrollToPosition(current + 1);
        }
    }

    @Override
    public void updateAndNotifyData(@NonNull List<? extends BaseHolderData> datas) {
        super.updateAndNotifyData(datas);
        if (mLooping && mDatas.size() <= 1) {
            stopLoop();
        }
        // Also resets the position when the data is replaced.
        scrollToStart();
    }

    /** 多项时停在中间的第一项, 使两个方向都能滑动 */
    private void scrollToStart() {
        RecyclerView recyclerView = getAttachedRecycler();
        int size = mDatas.size();
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        if (size > 1) {
            // Example: middle is 1073741823. For 4 items, 1073741823 % 4 is 3, giving position
            // 1073741820, which maps to index 0.
            int middle = LOOP_COUNT / 2;
            recyclerView.getLayoutManager().scrollToPosition(middle - middle % size);
        } else {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        // Cleared so the listener hears about the first page even when its index matches the last
        // report.
        mLastPosition = -1;
        notifyPositionChange();
    }

    private void notifyPositionChange() {
        RecyclerView recyclerView = getAttachedRecycler();
        int size = mDatas.size();
        if (recyclerView == null || size == 0 || mPositionChangeListener == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Prefers a fully visible page; while a swipe rests between two pages it falls back to the
        // first partly visible one.
        int position = manager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = manager.findFirstVisibleItemPosition();
        }
        if (position == RecyclerView.NO_POSITION) {
            // Not laid out yet: the first page is shown.
            position = 0;
        }
        int index = position % size;
        if (index != mLastPosition) {
            mLastPosition = index;
            mPositionChangeListener.onPositionChange(index);
        }
    }

    @Nullable
    @Override
    public BaseHolderData getItemData(int position) {
        int size = mDatas.size();
        // Any non-negative position maps into range; for example position 7 with 3 items shows
        // index 1.
        if (size == 0 || position < 0) {
            return null;
        }
        return mDatas.get(position % size);
    }

    @Override
    public int getItemCount() {
        int size = mDatas.size();
        // One item gives a count of 1 with no repetition; no items give 0.
        return size > 1 ? LOOP_COUNT : size;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(mScrollListener);
        // When no layout manager is set yet, this returns without moving and the first data change
        // positions the list instead.
        scrollToStart();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mScrollListener);
        // Stops paging so the handler does not go on posting for a list that is gone.
        stopLoop();
    }

    /**
     * 当前页改变, position为数据下标
     */
    public interface OnPositionChange {
        void onPositionChange(int position);
    }

    /**
     * 由实现本接口的Holder接收列表滚动状态
     */
    public interface OnScrollStateChange {
        void onScrollStateChange(int newState);
    }

    /**
     * 循环列表的布局管理器
     */
    public static class LoopLayoutManager extends LinearLayoutManager {

        /**
         * Behaves exactly as LinearLayoutManager; only the constructor arguments are passed
         * through.
         */
        public LoopLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }
    }
}
