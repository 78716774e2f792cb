package com.galmevo.view.recyview;

public interface OnItemDragListener {

    /**
     * @return if return false will not call adapter notifyItemMoved method
     */
    boolean onMove(int fromPosition, int toPosition);

    /**
     * Called after the item is already removed and notified.
     */
    void onSwiped(BaseHolderData data);
}
