/*
 * List row shown when no device qualifies: a title above a five-column grid of device images drawn
 * in the black style, laid out with the header's centring decoration.
 */
package com.galmevo.lnkg.ui.module.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class CmtyTpEmptyData extends BaseHolderData {
	
	/**
	 * May be null; getImageSize then reports 0 and the grid is bound empty.
	 */
	public List<String> mImagePath;
	
	public String mTitle;
	
	public int getImageSize() {
		return mImagePath != null ? mImagePath.size() : 0;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_tp_empty_data;
	}
	
	public static class CmtyTpEmptyHolder extends BaseHolder<CmtyTpEmptyData> {
		private TextView mTvTitle;
		private RecyclerView mRecycler;
		private BaseRecyclerAdapter mAdapter;

		public CmtyTpEmptyHolder(View itemView) {
			super(itemView);
			
			mTvTitle = (TextView) findViewById(R.id.cmty_tp_item_title);
			mRecycler = (RecyclerView) findViewById(R.id.cmty_tp_item_list);
			
			mAdapter = SimpleAdapterHelper.recyclerAdapter();
			
			// Five columns matches CmtyTpHeaderData.MAX_GRID_ITEM, which the shared decoration
			// uses to find the last row.
			GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 5);
			layoutManager.setOrientation(GridLayoutManager.VERTICAL);
			layoutManager.setAutoMeasureEnabled(true);
			mRecycler.setLayoutManager(layoutManager);
			mRecycler.setAdapter(mAdapter);
			// The grid is not focusable, so taps and focus stay with the outer list.
			mRecycler.setItemAnimator(null);
			CmtyTpHeaderData.CenterItemDecoration itemDecoration = new CmtyTpHeaderData.CenterItemDecoration();
			mRecycler.addItemDecoration(itemDecoration);
			
			mRecycler.setFocusable(false);
			mRecycler.setFocusableInTouchMode(false);
		}
		
		@Override
		public void onBindView(CmtyTpEmptyData data, int position) {
			super.onBindView(data, position);
			
			mTvTitle.setText(data.mTitle != null ? data.mTitle : "");
			// Each binding builds new image items and replaces the whole grid contents.
			List<BaseHolderData> imgData = new ArrayList<>(data.getImageSize());
			for(int i = 0; i < data.getImageSize(); i++) {
				CmtyTpHeaderItemData e = new CmtyTpHeaderItemData();
				e.mBlackStyle = true;
				e.mImgPath = data.mImagePath.get(i);
				imgData.add(e);
			}
			mAdapter.updateAndNotifyData(imgData);
		}
		
		/**
		 * Returns true for every position.
		 */
		@Override
		public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
			return true;
		}
	}
}
