/*
 * Holds the name, id and selected flag for one selectable label chip, and binds it so the selected
 * flag drives the view's selected state and the icon and text colors.
 */
package com.galmevo.community.ui.label.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 描述：标签设置时的 标签按钮选择 Item数据类
 *
 */
public class CmtyLabelSelectItemData extends BaseHolderData {
	/** item绑定的数据 */
	public String mLabelName;
	/** item绑定的数据 */
	public int mLabelId;
	/** 是否选中 */
	public boolean isSelected;

	@Override
	public int getLayoutId() {
		return R.layout.cmty_config_labal_flow_item;
	}

	public static class CmtyLabelSelectHolder extends BaseHolder<CmtyLabelSelectItemData> {
		private ImageView mImgLabel;
		private TextView mTvLabelName;
		private int mWhite;
		private int mNormal;

		public CmtyLabelSelectHolder(View itemView) {
			super(itemView);
			mImgLabel = ((ImageView) findViewById(R.id.cmty_smart_config_labal_imgs));
			mTvLabelName = ((TextView) findViewById(R.id.cmty_smart_config_labal_text));
			// Both colors are resolved once per holder and reused on every bind.
			this.mWhite = ThemeManager.getColor(R.color.comm_white);
			this.mNormal = ThemeManager.getColor(R.color.cmty_choise_label_icon);
		}

		@Override
		public void onBindView(CmtyLabelSelectItemData data, int position) {
			super.onBindView(data, position);
			mTvLabelName.setText(SysUtils.Text.stringNotNull(data.mLabelName));
			// Each branch sets the selected flag, icon filter and text color together, so a rebind
			// fully replaces the previous item's state.
			if(data.isSelected) {
				itemView.setSelected(true);
				mImgLabel.setColorFilter(mWhite);
				mTvLabelName.setTextColor(mWhite);
			}else{
				itemView.setSelected(false);
				mImgLabel.setColorFilter(mNormal);
				mTvLabelName.setTextColor(mNormal);
			}
		}
	}

}
