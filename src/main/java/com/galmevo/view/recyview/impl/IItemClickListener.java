/*
 * Click callback typed to a BaseHolderData subtype, receiving the clicked view and that row's
 * data.
 */
package com.galmevo.view.recyview.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表项点击回调
 */
public interface IItemClickListener<T extends BaseHolderData> {

    void onItemClick(View v, T data);
}
