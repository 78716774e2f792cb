/*
 * Models the placeholder row shown when a list has no content: a description, an icon resource and
 * one color that tints both. setEmptyData fills all three from resource ids in one chained call,
 * and ListEmptyHolder applies them on bind. An optional span size lets the row claim a fixed width
 * in a grid.
 */
package com.galmevo.base.cmpg.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**空列表提示条目*/
public class ListEmptyData extends BaseHolderData {
	/**描述*/
	public String desc;
	/**图标资源 id*/
	public int iconRid = 0;
	/**图标和文字颜色*/
	public int color = 0x33000000;
	/**
	 * 0 means no override, and getItemSpanSize then defers to the base class.
	 */
	private int mSpanSize = 0;

	public ListEmptyData(){}
	public ListEmptyData(int spanSize){
		mSpanSize = spanSize;
	}

	public ListEmptyData setEmptyData(@StringRes int desc,
			@DrawableRes int iconRid, @ColorInt int color) {
		// The string resource is turned into text when this is called, not at bind time.
		this.desc = ThemeManager.getString(desc);
		this.iconRid = iconRid;
		this.color = color;
		return this;
	}

	public static final class ListEmptyHolder extends BaseHolder<ListEmptyData> {
		/**搜索图标*/
		private ImageView imgVIcon;
		/**搜索提示*/
		private TextView txtDesc;

		public ListEmptyHolder(View itemView) {
			super(itemView);
			imgVIcon = findViewById(R.id.imgv_item_search);
			txtDesc = findViewById(R.id.txt_item_desc);
		}

		@Override
		public boolean drawDecoration(Canvas c, RecyclerView parent, int itemPos, Paint divPaint) {
			return true;
		}

		@Override
		public void onBindView(ListEmptyData bindData, int position) {
			super.onBindView(bindData, position);

			txtDesc.setText(SysUtils.Text.stringNotNull(bindData.desc));
			// An icon id of 0 falls back to bsvw_search_icon.
			if(0 != bindData.iconRid){
				imgVIcon.setImageResource(bindData.iconRid);
			}
			else{
				imgVIcon.setImageResource(R.drawable.bsvw_search_icon);
			}
			// SRC_IN keeps the icon's shape but replaces its colors with the given color, so the
			// icon and the text share one tint.
			imgVIcon.setColorFilter(bindData.color, PorterDuff.Mode.SRC_IN);
			txtDesc.setTextColor(bindData.color);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.bsvw_item_list_empty;
	}

	@Override
	public int getItemSpanSize(int position) {
		if(mSpanSize != 0){
			return mSpanSize;
		}
		return super.getItemSpanSize(position);
	}
}
