/*
 * Span lookup that asks the adapter for each position's column count, clamped to the span count
 * fixed at construction; positions without data take 1 column.
 */
package com.galmevo.view.recyview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Grid的列宽查询: 由Adapter按各项数据给出占用的列数
 */
public class SimpleGridSpan extends GridLayoutManager.SpanSizeLookup {

    private final BaseRecyclerAdapter mAdapter;
    private final int mSpanCount;

    public SimpleGridSpan(BaseRecyclerAdapter adapter, int spanCount) {
        mAdapter = adapter;
        mSpanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter.getItemSpanSize(mSpanCount, position);
    }
}
