/*
 * Shows a horizontally looping banner carousel as a single list row. ListBannerData holds the
 * banner items. ListBannerHolder sets up a loop layout manager, a loop adapter and a
 * PagerSnapHelper once, in its constructor. On each bind it pushes the items into the adapter and
 * starts looping, and on unbind it stops looping. The adapter reports the current page through
 * onPositionChange, which moves the page indicator.
 */
package com.galmevo.base.cmpg.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.view.custom.CustomPageIndicator;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListBannerData extends BaseHolderData {
    /**
     * Starts as an empty list. The holder still accepts null here and replaces it with an empty
     * list.
     */
    public List<ListBannerItemData> mBanners = new ArrayList<>();


    public static final class ListBannerHolder extends BaseHolder<ListBannerData> implements SimpleLoopAdapter.OnPositionChange {
        private RecyclerView mRecyclerView;
        private CustomPageIndicator mLlIndicator;
        private SimpleLoopAdapter mRecyclerAdapter;
        /**
         * Largest number of banners for which indicator dots are shown.
         */
        private static final int MAX_DOT_SIZE = 10;

        public ListBannerHolder(View itemView) {
            super(itemView);
            mRecyclerView = findViewById(R.id.recv_banner_list);
            mLlIndicator = findViewById(R.id.cp_page_indicator);
            mRecyclerView.setLayoutManager(new SimpleLoopAdapter.LoopLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            mRecyclerAdapter = SimpleAdapterHelper.loopAdapter();
            mRecyclerAdapter.setOnPositionChangeListener(this);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            // PagerSnapHelper makes each fling or drag come to rest on exactly one banner, so the
            // list behaves like a pager.
            snapHelper.attachToRecyclerView(mRecyclerView);
        }

        @Override
        public void onBindView(ListBannerData bindData, int position) {
            super.onBindView(bindData, position);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.requestFocus();
            updateListDatas(bindData.mBanners);
            // Looping starts only after the data is in place. onUnbindView stops it, so starting
            // and stopping stay paired as the row is recycled.
            mRecyclerAdapter.startLoop();

        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();
            mRecyclerAdapter.stopLoop();
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView view, int itemPos, Paint paint) {
            return true;
        }

        private void updateListDatas(List<? extends BaseHolderData> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.updateAndNotifyData(list);
            }
            if (mLlIndicator != null) {
                int dotSize = list.size();
                // The indicator shows only for 2 to 10 banners. One banner needs no dots, and 11
                // or more would exceed MAX_DOT_SIZE, so in both cases the indicator is hidden.
                if (dotSize <= MAX_DOT_SIZE && dotSize > 1) {
                    mLlIndicator.setVisibility(View.VISIBLE);
                    mLlIndicator.updateIndicatorDots(dotSize);
                } else {
                    mLlIndicator.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPositionChange(int position) {
            if (mLlIndicator != null) {
                // Passes on the adapter's page position, so the highlighted dot follows the
                // visible banner.
                mLlIndicator.onPageSelected(position);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_list_banner;
    }
}
