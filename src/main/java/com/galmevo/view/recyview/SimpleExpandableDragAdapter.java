/*
 * Expandable adapter with the same long-press drag and swipe-to-remove handling as the plain drag
 * adapter, built on BaseExpandableAdapter. An ItemTouchHelper wraps a DefaultItemTouchCallback
 * that calls back into onMove, onSwiped and onFinishDrag here. Moves are applied only when the
 * OnItemDragListener approves them, and swap entries in mDatas by adapter position. When a drag
 * ends, the listener is notified only if it implements OnItemDragAdvListener.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.galmevo.view.recyview.drag.DefaultItemTouchCallback;
import com.galmevo.view.recyview.drag.OnItemTouchCallbackListener;

import java.util.Collections;

public class SimpleExpandableDragAdapter extends BaseExpandableAdapter implements OnItemTouchCallbackListener {

    private OnItemDragListener mItemDragListener;

    private DefaultItemTouchCallback mTouchCallback;
    private ItemTouchHelper mItemTouchHelper;

    SimpleExpandableDragAdapter(@NonNull BaseHolderFactory holderFactory) {
        super(holderFactory);
        setHasStableIds(false);

        // The callback holds this adapter as its listener; drag and swipe start enabled and can be
        // changed later through the setters.
        mTouchCallback = new DefaultItemTouchCallback(this);
        mTouchCallback.setLongPressDragEnabled(true);
        mTouchCallback.setItemSwipeEnable(true);
        mItemTouchHelper = new ItemTouchHelper(mTouchCallback);
    }

    /**
     * Returns the single helper created in the constructor, for example to call startDrag
     * manually.
     */
    public final ItemTouchHelper getItemTouchHelper() {
        return mItemTouchHelper;
    }

    /**
     * 设置是否需要拖拽效果
     *
     * @param enable true表示可以
     */
    public void setLongPressDragEnabled(boolean enable) {
        mTouchCallback.setLongPressDragEnabled(enable);
    }

    /**
     * 设置是否需要侧拉效果
     *
     * @param enable true表示可以
     */
    public void setItemSwipeEnable(boolean enable) {
        mTouchCallback.setItemSwipeEnable(enable);
    }

    /**
     * 拖拽事件
     */
    public void setItemDragListener(OnItemDragListener listener) {
        mItemDragListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper is attached whenever the adapter is attached, so touch handling follows the
        // adapter onto its RecyclerView.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onSwiped(int position) {
        // The removal index is the adapter position reported by the swipe, used directly on
        // mDatas; an out-of-range position throws.
        BaseHolderData data = mDatas.remove(position);
        notifyItemRemoved(position);
        if (mItemDragListener != null) {
            mItemDragListener.onSwiped(data);
        }

    }

    /**
     * Plain OnItemDragListener instances are not told that a drag finished; only listeners that
     * also implement OnItemDragAdvListener receive this.
     */
    @Override
    public void onFinishDrag() {
        if(mItemDragListener != null){
            if(mItemDragListener instanceof OnItemDragAdvListener){
                ((OnItemDragAdvListener) mItemDragListener).onFinishDrag();
            }
        }
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {

        // Without an attached RecyclerView there is no layout manager to check, so the move is
        // refused.
        RecyclerView recyclerView = getAttachedRecycler();
        if (recyclerView == null) {
            return false;
        }

        // The listener must exist and return true for the data to be reordered.
        boolean intercept = mItemDragListener != null && mItemDragListener.onMove(fromPosition, toPosition);
        if (!intercept) {
            return false;
        }

        // In a grid, a move from 5 to 2 becomes swaps (5,4), (4,3), (3,2), so the dragged item
        // reaches 2 and the items in between each shift forward one place.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mDatas, i, i + 1);
                    notifyItemMoved(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mDatas, i, i - 1);
                    notifyItemMoved(i, i - 1);
                }
            }
        } else {
            // For other layout managers, one swap exchanges just the two positions given.
            Collections.swap(mDatas, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        // Returning true confirms to the touch callback that the move was applied.
        return true;
    }
}
