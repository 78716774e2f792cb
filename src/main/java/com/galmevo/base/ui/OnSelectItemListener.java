/*
 * Callback that receives the selected position and the item at that position, typed by the item's
 * class.
 */
package com.galmevo.base.ui;

public interface OnSelectItemListener<T> {
    void onSelectItem(int position, T item);
}
