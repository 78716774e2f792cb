package com.galmevo.mcbctrlbox.ui.adapters;

import android.support.v7.widget.GridLayoutManager;

import com.galmevo.view.recyview.BaseRecyclerAdapter;

/**
 * Grid span of each row: as many columns as its data asks (mItemSpanSize), at most the grid's.
 */
public class GridLayoutSpanLookUp extends GridLayoutManager.SpanSizeLookup {
    private final BaseRecyclerAdapter mAdapter;
    private final int mSpanCount;

    public GridLayoutSpanLookUp(BaseRecyclerAdapter adapter, int spanCount) {
        mAdapter = adapter;
        mSpanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter == null ? 1 : mAdapter.getItemSpanSize(mSpanCount, position);
    }
}
