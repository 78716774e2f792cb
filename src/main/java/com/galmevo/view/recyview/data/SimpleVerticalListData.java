/*
 * Describes a row that embeds a whole vertical list, with its items, one optional item decoration
 * and a background color for a shadowed container. The holder builds the nested RecyclerView once,
 * with a linear layout manager, no item animator and an adapter from SimpleAdapterHelper. On each
 * bind it pushes the group list into that adapter, swaps the decoration and sets the shadow
 * background color.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.widget.ShadowLayout;

import java.util.List;

/**
 * 简单的垂直整列表
 */

public class SimpleVerticalListData extends BaseHolderData {

    public List<BaseHolderData> mGroupList;                 // 数据内容
    public RecyclerView.ItemDecoration mItemDecoration;     // 尺寸修饰类
    /**
     * A resolved color value, not a resource id. It is passed on every bind, including the default
     * 0.
     */
    public @ColorInt int mBackgroundColor;

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_vertical_list;
    }

    public static class SimpleVerticalListHolder extends BaseHolder<SimpleVerticalListData> {

        private RecyclerView mRecyclerView;
        private BaseRecyclerAdapter mAdapter;
        private ShadowLayout mShadowLayout;

        public SimpleVerticalListHolder(View itemView) {
            super(itemView);
            // The cast requires the row layout's root view to be a ShadowLayout.
            mShadowLayout = (ShadowLayout) itemView;
            mRecyclerView = (RecyclerView) findViewById(R.id.bsvw_recv_list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // With no item animator, adapter updates are drawn at once, without change animations.
            mRecyclerView.setItemAnimator(null);
            mAdapter = SimpleAdapterHelper.recyclerAdapter();
            mRecyclerView.setAdapter(mAdapter);
            mShadowLayout.setShadowColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_list_shadow, 0x4D000000));
        }

        @Override
        public void onBindView(SimpleVerticalListData holderData, int position) {
            super.onBindView(holderData, position);

            // A null list leaves the adapter showing whatever it held from the previous bind.
            if (null != holderData.mGroupList) {
                mAdapter.updateAndNotifyData(holderData.mGroupList);
            }

            // Each bind adds at most one decoration, so removing the one at index 0 first keeps
            // repeated binds from stacking decorations.
            if (mRecyclerView.getItemDecorationCount() > 0) {
                mRecyclerView.removeItemDecorationAt(0);
            }

            if (null != holderData.mItemDecoration) {
                mRecyclerView.addItemDecoration(holderData.mItemDecoration);
            }

            mShadowLayout.setShadowBackgroundColor(holderData.mBackgroundColor);
        }

    }
}
