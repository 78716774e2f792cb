/*
 * RecyclerView subclass that passes each of the three standard view constructors to RecyclerView
 * and adds no behaviour. PullRefreshLayout works with whatever view is its first child, so this
 * type holds no pull logic.
 */
package com.galmevo.view.recyview.pull;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * {@link PullRefreshLayout}中的列表
 */
public class PullRecyclerView extends RecyclerView {

    public PullRecyclerView(Context context) {
        super(context);
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
