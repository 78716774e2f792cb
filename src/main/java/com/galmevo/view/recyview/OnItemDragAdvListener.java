/*
 * Drag listener that is also told when a drag gesture finishes.
 */
package com.galmevo.view.recyview;

public interface OnItemDragAdvListener extends OnItemDragListener{

    void onFinishDrag();
}
