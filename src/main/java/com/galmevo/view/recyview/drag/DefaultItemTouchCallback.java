/*
 * Turns ItemTouchHelper drag and swipe gestures into position-based listener calls. Both gestures
 * stay off until enabled through the setters, and getMovementFlags chooses directions from the
 * list's layout manager. While an item is selected its background is replaced by a fixed color and
 * the original is kept in a map keyed by the item view; clearView puts it back, resets alpha and
 * reports onFinishDrag. A swipe fades the item in proportion to its distance instead of using
 * default drawing.
 */
package com.galmevo.view.recyview.drag;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1> 项拖动回调实现类</h1>
 */
public class DefaultItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null; every callback checks it first, so with no listener moves are refused and
     * swipes are not reported.
     */
    private OnItemTouchCallbackListener mItemTouchCallbackListener;

    // 保存项拖动时原来 view 的背景引用, 按项保存, 无背景时为null
    private final Map<View, Drawable> mItemBackgrounds = new HashMap<>();
    // 是否开启长按拖动
    private boolean isCanDrag = false;
    // 是否开启侧滑
    private boolean isCanSwipe = false;

    /**
     * 设置项拖动和侧滑时事件监听器
     */
    public DefaultItemTouchCallback(OnItemTouchCallbackListener listener) {
        // Only stores the listener; it can be replaced later through the setter.
        setItemTouchCallbackListener(listener);
    }

    /**
     * 设置项拖动和侧滑时事件监听器
     */
    public void setItemTouchCallbackListener(OnItemTouchCallbackListener listener) {
        this.mItemTouchCallbackListener = listener;
    }
    /**
     * 设置是否支持拖动
     * @param canDrag true if drag enabled, false otherwise
     */
    public void setLongPressDragEnabled(boolean canDrag) {
        isCanDrag = canDrag;
    }
    /**
     * 设置是否支持侧滑
     * @param canSwipe true if swipe enabled, false otherwise
     */
    public void setItemSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }
    /**
     * 是否支持长按拖动
     * @return true if drag enabled, false otherwise
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // ItemTouchHelper reads this to decide whether a long press starts a drag; false until
        // setLongPressDragEnabled(true).
        return isCanDrag;
    }
    /**
     * 是否支持侧滑
     * @return true if swipe enabled, false otherwise
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    /**
     * 指定可拖动和侧滑的方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grid must be tested first because GridLayoutManager extends LinearLayoutManager; checked
        // the other way round, grids would get the one-axis linear flags.
        if (layoutManager instanceof GridLayoutManager) {
            // Grid列表支持四方向拖动, 不支持侧滑
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }else if(layoutManager instanceof LinearLayoutManager){
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // Linear列表支持上下/左右拖动
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Horizontal lists drag along left/right and swipe up/down; vertical lists below
                // do the reverse.
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }else if (orientation == LinearLayoutManager.VERTICAL) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        }
        // Any other layout manager, or an unrecognised orientation, gets 0, which allows neither
        // drag nor swipe.
        return 0;
    }

    /**
     * 当用户拖动时的触发函数
     * @param source 拖动项
     * @param target 被替换项
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (mItemTouchCallbackListener != null) {
            // Passes adapter positions, either of which can be RecyclerView.NO_POSITION (-1) while
            // the adapter has pending updates; returning true tells ItemTouchHelper the item now
            // sits at target's position.
            return mItemTouchCallbackListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    /**
     * 当用户滑动项目时会回调此方法.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mItemTouchCallbackListener != null) {
            // Only the position is forwarded; the swipe direction is dropped.
            mItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    /**
     * 侧滑时按滑动距离改变项目的透明度和位移, 其它情况使用默认绘制
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // For a swipe, alpha is 1 - |dX| / width: a 400 px wide item moved 100 px either way draws
        // at 0.75, reaching 0 at a full width, and the view is moved by dX directly.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 设置 item 左右滑动时,无删除图标处理
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drag and idle states keep ItemTouchHelper's default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * 当长按或侧滑项目时，给项目一个反馈
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The original background is captured when an item is selected and restored to that
        // same item in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // 保存原背景, 该项的背景尚未恢复时保留首次保存的
            if (!mItemBackgrounds.containsKey(viewHolder.itemView)) {
                // Keyed by view so several items can be tracked; keeping the first entry stops the
                // substituted color from being saved as the original if the item is selected again
                // before clearView. A null background is stored too, and containsKey still finds
                // it.
                mItemBackgrounds.put(viewHolder.itemView, viewHolder.itemView.getBackground());
            }
            viewHolder.itemView.setBackgroundColor(0xffcccccc);
        }
        // The base call runs for every state, including idle.
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 恢复视图到手动拖放或侧滑前的状态
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Swipe drawing changed alpha, so it is reset to fully opaque here.
        viewHolder.itemView.setAlpha(1);
        if (mItemBackgrounds.containsKey(viewHolder.itemView)) {
            // remove hands back the saved drawable, possibly null, which clears the background,
            // and empties the slot so the next selection captures afresh.
            viewHolder.itemView.setBackgroundDrawable(mItemBackgrounds.remove(viewHolder.itemView));
        }

        if (mItemTouchCallbackListener != null) {
            // Fires at the end of every clearView, so swipes report it as well as drags.
            mItemTouchCallbackListener.onFinishDrag();
        }
    }
}
