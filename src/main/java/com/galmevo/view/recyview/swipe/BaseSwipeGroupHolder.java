/*
 * Base holder for swipeable expandable group rows. It inherits swipe handling from BaseSwipeHolder
 * and implements IGroupHolder with empty expand and collapse hooks that subclasses may override. A
 * row click goes to the group click listener stored on the row's data.
 */
package com.galmevo.view.recyview.swipe;

import android.view.View;

import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.IGroupHolder;

/**
 * 支持侧滑的可展开组项Holder: 点击(展开/收起之后)转给数据的组点击回调
 */
public abstract class BaseSwipeGroupHolder<T extends BaseGroupHolderData> extends BaseSwipeHolder<T>
        implements IGroupHolder<T> {

    public BaseSwipeGroupHolder(View itemView) {
        super(itemView);
    }

    /** 展开后回调, 默认不处理 */
    @Override
    public void onGroupExpanded(T data) {
    }

    /** 收起后回调, 默认不处理 */
    @Override
    public void onGroupCollapsed(T data) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(View v, T data) {
        // Nothing happens when the data or its listener is null.
        if (data != null && data.mGroupClickListener != null) {
            data.mGroupClickListener.onGroupItemClick(v, data);
        }
    }
}
