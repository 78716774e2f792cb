/*
 * Holds the icon, title and optional drag helper for one row of a reorderable list, and its nested
 * holder binds them to the row's views. A finger pressing down on the sort handle, or a long press
 * on the icon or the item, starts a drag through the shared ItemTouchHelper and vibrates briefly.
 * When the data carries no helper, neither gesture starts a drag and the row stays in place.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyLnkgThenSortData extends BaseHolderData {
	/** 图标资源id */
	public @DrawableRes 
	int iconRid;
	/** 图标路径 */
	public String iconPath;
	/** 标题 */
	public String title;

	/** 手动拖拽控制 */
	public ItemTouchHelper mItemTouchHelper;
	
	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_config_then_sort;
	}
	
	public static final class CmtyLnkgThenSortHolder extends BaseHolder<CmtyLnkgThenSortData> 
			implements View.OnTouchListener, View.OnLongClickListener{
		private ImageView mBtnIcon;
		private TextView mTxtTitle;
		private ImageView mImgVSort;
		
		public CmtyLnkgThenSortHolder(View itemView) {
			super(itemView);
			mBtnIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
			mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
			mImgVSort = (ImageView) findViewById(R.id.imgv_recv_item_sort);	
			
			mImgVSort.setOnTouchListener(this);
			mBtnIcon.setOnLongClickListener(this);
		}
		
		@Override
		public void onBindView(CmtyLnkgThenSortData bindData, int position) {
			super.onBindView(bindData, position);
			
			// A non-empty iconPath wins over iconRid; the resource id is used only when the path
			// is null or empty.
			if (!SysUtils.Text.isEmpty(bindData.iconPath)) {
				SysUtils.Bitmap.display(mBtnIcon, bindData.iconPath);
			} else {
				mBtnIcon.setImageResource(bindData.iconRid);
			}
			
			mTxtTitle.setText(SysUtils.Text.stringNotNull(bindData.title));
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true on ACTION_DOWN consumes the press so the drag starts at once on the
			// handle, without waiting for a long press.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				CmtyLnkgThenSortData itemData = getBindData();
				if (itemData != null && itemData.mItemTouchHelper != null) {
					itemData.mItemTouchHelper.startDrag(this);
					SysUtils.Vibrator.Vibrate(70);
					return true;
				}
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// On release the handle's own click path still runs, and the event is still left
				// unconsumed for other handlers.
				v.performClick();
			}
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			CmtyLnkgThenSortData itemData = getBindData();
			if (itemData != null && itemData.mItemTouchHelper != null) {
				itemData.mItemTouchHelper.startDrag(this);
				SysUtils.Vibrator.Vibrate(70);
				return true;
			}
			
			return false;
		}
		
		/**
		 * Hands this holder to the base class as the item's long-click listener, so a long press
		 * on the item takes the same drag path as the icon.
		 */
		@Override
		protected View.OnLongClickListener getItemLongClickListener() {
			return this;
		}
	}
}
