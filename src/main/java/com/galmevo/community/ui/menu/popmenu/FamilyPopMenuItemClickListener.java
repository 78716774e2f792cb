package com.galmevo.community.ui.menu.popmenu;

/**
 * family pop menu item点击监听接口申明
 */

public interface FamilyPopMenuItemClickListener {
    /**
     * Called after the menu is dismissed, and never with a null item.
     */
    void onItemClick(FamilyPopMenuItem item);
}
