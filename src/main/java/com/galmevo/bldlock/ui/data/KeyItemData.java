/*
 * Model and view holder for one row in a key list. The holder shows the title and description,
 * collapsing to a single line when the title is empty. It shows a checked or unchecked icon from
 * chose, or hides the icon when isCheckShow is false.
 */
package com.galmevo.bldlock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.bldlock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class KeyItemData extends BaseHolderData {
	public String title;
	public String desc;

	/**
	 * Read only when isCheckShow is true.
	 */
	public boolean chose;
	public boolean isCheckShow = true;
	/**
	 * Travels with the row for whoever handles it; the holder does not display it.
	 */
	public int keyId;

	@Override
	public int getLayoutId() {
		return R.layout.bldl_item_show_key;
	}

	public static class KeyItemHolder extends BaseHolder<KeyItemData> {
		private TextView mTxtTitle;
		private TextView mTxtDesc;
		private ImageView mImgVChose;
		public KeyItemHolder(View itemView) {
			super(itemView);
			mTxtTitle = (TextView) findViewById(R.id.bld_txt_key_name);
			mTxtDesc = (TextView) findViewById(R.id.bldl_txt_item_desc);
			mImgVChose = (ImageView) findViewById(R.id.bldl_imgv_item_chose);
		}

		@Override
		public void onBindView(KeyItemData data, int position) {
			super.onBindView(data, position);
			// Example: title empty and desc "Card 2" shows "Card 2" as the title line and hides
			// the description view. With a title, both lines show.
			if (SysUtils.Text.isEmpty(data.title)) {
				mTxtTitle.setText(data.desc);
				mTxtDesc.setVisibility(View.GONE);
			} else {
				mTxtTitle.setText(data.title);
				mTxtDesc.setVisibility(View.VISIBLE);
				mTxtDesc.setText(data.desc);
			}
			// Both branches set visibility explicitly because holders are rebound to different
			// rows.
			if (data.isCheckShow) {
				mImgVChose.setVisibility(View.VISIBLE);
				if (data.chose) {
					mImgVChose.setImageResource(R.drawable.bsvw_check_selected);
				} else {
					mImgVChose.setImageResource(R.drawable.bsvw_check_unselected);
				}
			} else {
				mImgVChose.setVisibility(View.GONE);
			}
		}
	}
}
