/*
 * Click callback for an expandable group row, typed to a BaseGroupHolderData subtype and given the
 * clicked view.
 */
package com.galmevo.view.recyview.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseGroupHolderData;

/**
 * 可展开组项的点击回调
 */
public interface IGroupClickListener<T extends BaseGroupHolderData> {

    void onGroupItemClick(View v, T data);
}
