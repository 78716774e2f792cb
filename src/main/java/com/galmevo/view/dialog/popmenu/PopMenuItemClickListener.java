package com.galmevo.view.dialog.popmenu;

/**
 * 弹出菜单项点击回调
 */
public interface PopMenuItemClickListener {

    /**
     * @param itemText 被点击项的文字
     */
    void onItemClick(String itemText);
}
