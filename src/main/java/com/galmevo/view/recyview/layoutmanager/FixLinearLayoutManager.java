/*
 * Keeps the first child whose holder implements IFixItemOffsetInterface pinned at the top of a
 * vertical list until the child after it scrolls above the top edge; from then on it rides
 * directly above that child. Every scroll offset and every completed layout passes through
 * offsetChildrenVertical, which updates the shared mTop/mBottom pair, moves the item's view frame
 * and reports a progress ratio to the item. offsetChildrenVertical and getDecoratedTop both read
 * the RecyclerView stored on attach, so they depend on attachment having happened first.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.view.recyview.impl.IFixItemOffsetInterface;

/**
 * 竖直列表的线性布局管理器：处理头部置顶项的位置（见：{@link IFixItemOffsetInterface}）
 *
 */
public class FixLinearLayoutManager extends LinearLayoutManager {
    /**
     * 指定的 ViewHolder 的 top、bottom 以及原始高度
     */
    private int mTop, mBottom, mOriBottom;

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    private RecyclerView mRecyclerView;

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Layout places children without a scroll offset, so a zero offset re-applies the pinned
        // frame after each layout pass.
        offsetChildrenVertical(0);
    }

    @Override
    public void offsetChildrenVertical(int dy) {
        super.offsetChildrenVertical(dy);
        final int childCount = getChildCount();
        View nextView = null;
        RecyclerView.ViewHolder tagItemVh = null;
        // 从前往后查找第一个指定的 ViewHolder
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(view);
            if (isTagHolder(vh)) {
                if (i < childCount - 1) {
                    nextView = getChildAt(i + 1);
                }
                // mOriBottom holds the measured height, not a bottom. It is cached on the first
                // pass that finds a non-zero height.
                if (mOriBottom == 0) {
                    mTop = vh.itemView.getTop();
                    mBottom = vh.itemView.getBottom();
                    mOriBottom = vh.itemView.getMeasuredHeight();
                }
                tagItemVh = vh;
                break;
            }
        }
        if (nextView != null) {
            // 根据下一项的位置计算指定 ViewHolder 需要使用的 top 和 bottom
            mTop = nextView.getTop() - mOriBottom;
            mBottom = nextView.getTop();
        } else {
            // 没有下一项时，按滚动距离累加偏移
            mTop += dy;
            mBottom += dy;
        }
        resetTagHolderOffset(tagItemVh);
    }

    private boolean isTagHolder(RecyclerView.ViewHolder vh) {
        return vh instanceof IFixItemOffsetInterface;
    }

    private void resetTagHolderOffset(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // 判断当前应该固定在顶部显示，还是跟随相邻项移动
        boolean scrolled = true;
        // While the neighbour's top is at or below the list top, the item is pinned to 0..height.
        // Once the top goes negative, the item follows mTop..mBottom.
        if (mBottom >= 0) {
            scrolled = false;
        }
        int top = scrolled ? mTop : 0;
        int bottom = scrolled ? mBottom : mOriBottom;
        holder.itemView.setTop(top);
        holder.itemView.setBottom(bottom);

        // 按 mTop 相对于原始高度计算偏移比例，最小为 0
        float offset = (mTop + mOriBottom) * 1F / mOriBottom;
        if (offset < 0) {
            offset = 0;
        }
        ((IFixItemOffsetInterface) holder).scrollOffset(offset);
    }

    @Override
    public int getDecoratedTop(View child) {
        RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
        if (isTagHolder(vh)) {
            // Reports the computed mTop, not the view's own frame, to LinearLayoutManager's
            // position math.
            return mTop - getTopDecorationHeight(child);
        }
        return super.getDecoratedTop(child);
    }
}
