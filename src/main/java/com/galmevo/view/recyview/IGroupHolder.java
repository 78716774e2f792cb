/*
 * Callbacks that a group holder receives when its group data expands, collapses or is clicked.
 */
package com.galmevo.view.recyview;

import android.view.View;

/**
 * 可展开组项的Holder, 由{@link BaseExpandableAdapter}回调展开/收起和点击
 */
public interface IGroupHolder<T extends BaseGroupHolderData> {

    void onGroupExpanded(T data);

    void onGroupCollapsed(T data);

    void onItemClick(View v, T data);
}
