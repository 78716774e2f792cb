/*
 * Header row of the template pages: a title, an optional name editor and a five-column grid of
 * device images, each shown as selected or not. The editor writes every change back into the bound
 * data, so getEditName returns the latest text without reading the view. CenterItemDecoration adds
 * equal margins around each grid item and shifts the items of an incomplete last row to the right.
 */
package com.galmevo.lnkg.ui.module.data;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class CmtyTpHeaderData extends BaseHolderData {
	
	/**
	 * Column count of the grid; the decoration uses it to find the last row and how many items it
	 * holds.
	 */
	public static final int MAX_GRID_ITEM = 5; // 表格的一行显示的item数量
	
	public String mTitle;
	
	public boolean mHasEditView;
	
	/**
	 * Paths and selected flags are parallel lists: addImagePath and clearImagePathList change
	 * both, so index i always matches.
	 */
	private List<String> mImagePath = new ArrayList<>();
	private List<Boolean> mImageSelected = new ArrayList<>();
	
	private String mName;
	
	public void clearImagePathList() {
		mImagePath.clear();
		mImageSelected.clear();
	}
	
	public void addImagePath(String path, boolean selected) {
		mImagePath.add(path);
		mImageSelected.add(selected);
	}
	
	public void setEditName(String name) {
		mName = name;
	}
	
	/**
	 * Never returns null; an unset name reads as an empty string.
	 */
	public String getEditName() {
		return mName == null ? "" : mName;
	}
	
	/**
	 * The layout is chosen by mHasEditView; the no-edit layout has no edit view, so mEditText is
	 * null in that holder.
	 */
	@Override
	public int getLayoutId() {
		// 根据是否带有编辑框显示不同的Item
		return mHasEditView ? R.layout.lnkg_item_tp_header_edit :  R.layout.lnkg_item_tp_header_no_edit;
	}
	
	public static class CmtyTpHeaderHolder extends BaseHolder<CmtyTpHeaderData> {
		private ClearableLinedEditText mEditText;
		private TextView mTvTitle;
		private RecyclerView mRecycler;
		private BaseRecyclerAdapter mAdapter;

		public CmtyTpHeaderHolder(View itemView) {
			super(itemView);
			
			mEditText = (ClearableLinedEditText) findViewById(R.id.cmty_tp_item_edit);
			mTvTitle = (TextView) findViewById(R.id.cmty_tp_item_title);
			mRecycler = (RecyclerView) findViewById(R.id.cmty_tp_item_list);
			
			mAdapter = SimpleAdapterHelper.recyclerAdapter();
			
			initEditView();

			GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), MAX_GRID_ITEM);
			layoutManager.setOrientation(GridLayoutManager.VERTICAL);
			layoutManager.setAutoMeasureEnabled(true);
			mRecycler.setLayoutManager(layoutManager);
			mRecycler.setAdapter(mAdapter);
			mRecycler.setItemAnimator(null);
			CenterItemDecoration itemDecoration = new CenterItemDecoration();
			mRecycler.addItemDecoration(itemDecoration);
			
			mRecycler.setFocusable(false);
			mRecycler.setFocusableInTouchMode(false);
		}
		
		@Override
		public void onBindView(CmtyTpHeaderData data, int position) {
			super.onBindView(data, position);
			mTvTitle.setText(data.mTitle == null ? "" : data.mTitle);
			// Grid items are rebuilt from the parallel lists on every bind.
			List<BaseHolderData> imgData = new ArrayList<>(data.mImagePath.size());
			for(int i = 0; i < data.mImagePath.size(); i++) {
				CmtyTpHeaderItemData e = new CmtyTpHeaderItemData();
				e.mImgPath = data.mImagePath.get(i);
				e.mSelected = data.mImageSelected.get(i);
				imgData.add(e);
			}
			mAdapter.updateAndNotifyData(imgData);
			
			// Setting the text here fires the change listener, which stores the same value back
			// into the data.
			if (mEditText != null) {
				mEditText.setInputText(data.getEditName());
			}
		}
		
		private void initEditView() {
			if (mEditText == null) {
				return;
			}
			// Returns early when the layout has no editor; the clear icon tint is the same color
			// as the hint text.
			mEditText.setClearImgTint(0x99ffffff);
			mEditText.setInputGravity(true);
			mEditText.setShowLenLimit(false);
			mEditText.setLimitInputLength(false);
			mEditText.setColorBackground(Color.TRANSPARENT);
			mEditText.setColorInput(Color.WHITE);
			mEditText.setColorInputHint(0x99ffffff);
			mEditText.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
				
				@Override
				public void onChanged(String oldStr, String newStr) {
					// Reads the currently bound data, so a recycled holder writes into the row it
					// now shows.
					CmtyTpHeaderData bindData = getBindData();
					if (bindData != null) {
						bindData.setEditName(newStr);
					}
				}
			});
			mEditText.setHint(ThemeManager.getString(R.string.lnkg_modl_set_input_lkg_name));
		}
	}
	
	public static class CenterItemDecoration extends RecyclerView.ItemDecoration {
		
		private int mMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_4);
		private int mItemSize = ThemeManager.getDimens(R.dimen.cmty_item_tp_header_item_height);
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			
			outRect.set(mMargin, mMargin, mMargin, mMargin);
			
			// 默认状态盒子是靠左对齐的，在这里将最后一行设置居中
			RecyclerView.Adapter<?> adapter = parent.getAdapter();
			int total = adapter.getItemCount();
			// besides is the number of items in the last row; padStart is the position where that
			// row begins.
			int besides = total % MAX_GRID_ITEM;
			int index = parent.getChildAdapterPosition(view);
			
			int padStart = total / MAX_GRID_ITEM * MAX_GRID_ITEM;
			outRect.set(mMargin, mMargin, mMargin, mMargin);
			
			if (besides == 0 || index < padStart) {
				return;
			}
			
			int boxSize = mItemSize + mMargin * 2;
			// Half of the width of the empty boxes in the last row. For example, with 7 items,
			// besides is 2 and padStart is 5; if mItemSize is 40 and mMargin is 4, boxSize is 48,
			// halfMargin is (240 - 96) / 2 = 72 and the left offset of positions 5 and 6 is 76.
			int halfMargin = (boxSize * MAX_GRID_ITEM - besides * boxSize) / 2;
			
			outRect.left = halfMargin + mMargin;
		}
	}
}
