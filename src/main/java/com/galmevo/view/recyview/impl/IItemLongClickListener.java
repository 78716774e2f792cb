/*
 * Long-click callback typed to a BaseHolderData subtype; its boolean result reports whether the
 * event was consumed.
 */
package com.galmevo.view.recyview.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表项长按回调, 返回true表示已消费
 */
public interface IItemLongClickListener<T extends BaseHolderData> {

    boolean onItemLongClick(View v, T data);
}
