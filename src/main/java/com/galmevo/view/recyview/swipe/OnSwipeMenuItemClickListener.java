package com.galmevo.view.recyview.swipe;

/**
 * 侧滑菜单项点击回调
 */
public interface OnSwipeMenuItemClickListener {

    /**
     * @param holder   菜单所在的Holder
     * @param position 项在列表中的位置
     * @param menuId   菜单项的Id(创建时的index, 未设置时为菜单中的序号)
     * @param text     菜单项的文字
     */
    void onMenuItemClick(BaseSwipeHolder holder, int position, int menuId, String text);
}
