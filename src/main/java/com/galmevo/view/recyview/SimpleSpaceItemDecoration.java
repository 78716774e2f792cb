/*
 * Lets each row set its own spacing: for every child, the offset request is handed on to that
 * child's holder.
 */
package com.galmevo.view.recyview;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 简单的分割线装饰器，偏移量交由各 {@link BaseHolder#getItemOffsets(Rect, RecyclerView, RecyclerView.State)} 计算
 */
public class SimpleSpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every holder in the list must be a BaseHolder, or this cast throws ClassCastException.
        BaseHolder holder = (BaseHolder) parent.getChildViewHolder(view);
        holder.getItemOffsets(outRect, parent, state);
    }
}
