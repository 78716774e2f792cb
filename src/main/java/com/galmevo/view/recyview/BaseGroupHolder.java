/*
 * Forwards item clicks on group rows to the group click listener carried by the bound data, doing
 * nothing when the data or that listener is null.
 */
package com.galmevo.view.recyview;

import android.view.View;

/**
 * 可展开组项的Holder基类: 点击(展开/收起之后)转给数据的组点击回调
 */
public abstract class BaseGroupHolder<T extends BaseGroupHolderData> extends BaseHolder<T> implements IGroupHolder<T> {

    public BaseGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(View v, T data) {
        if (data != null && data.mGroupClickListener != null) {
            data.mGroupClickListener.onGroupItemClick(v, data);
        }
    }
}
