/*
 * Models a group header of the expandable module list: title, icon, whether it can expand, and its
 * own check state, plus a count of checked children. The holder shows a checkbox in selection
 * mode, meaning when a check listener is set. Otherwise it shows an expand indicator tinted by
 * expanded state, or a plain arrow when the group cannot expand. Tapping the checkbox toggles the
 * group, copies the new state onto every checkable child, and then notifies the listener once with
 * the group.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyModuleGroupData extends BaseGroupHolderData
		implements ICheckStateSet {
	/** 图标资源 id */
	public @DrawableRes int iconRid;
	/** 图标颜色 */
	public @ColorInt int iconColor;
	/** 标题 */
	public String title;
	/** 是否可展开 */
	public boolean expandable = true;
	
	/** 监听 checkbox 状态改变 */
	private ICheckListener mCheckListener;
	/** checkbox 状态 */
	private CheckState mCheckState = CheckState.ALL_UNCHECKED;
	
	/**
	 * Sets only the display fields; the check listener stays unset, so the group starts outside
	 * selection mode until setCheckListener is called.
	 */
	public CmtyModuleGroupData(String title, int iconRid, int iconColor) {
		this.title = title;
		this.iconRid = iconRid;
		this.iconColor = iconColor;
	}

	@Override
	public void setChecked(@NonNull CheckState cs) {
		mCheckState = cs;
	}


	@Override
	public @NonNull CheckState getChecked() {
		return mCheckState;
	}

	
	@Override
	public void setCheckListener(@NonNull ICheckListener listener) {
		mCheckListener = listener;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_config_module_group;
	}
	
	
	/**
	 * 获取已选择的子项数量
	 *
	 * @return 返回已选择的子项数量
	 */
	public int getCheckedCount() {
		// Counts only children that implement ICheckStateSet and are ALL_CHECKED. Example: two
		// checked, one unchecked and one non-checkable child give 2; with no children the result
		// is 0.
		if (!isChildEmpty()) {
			int checkedCount = 0;
			for (BaseHolderData childData : getChildList()) {
				if (childData instanceof ICheckStateSet) {
					ICheckStateSet checkState = (ICheckStateSet) childData;
					if (checkState.getChecked() == CheckState.ALL_CHECKED) {
						checkedCount++;
					}
				}
			}
			return checkedCount;
		}
		
		return 0;
	}
	
	public static final class CmtyModuleGroupHolder extends BaseGroupHolder<CmtyModuleGroupData>
			implements View.OnClickListener{
		private BaseButton mBtnIcon;
		private ImageView mImgVCheck;
		private ImageView mImgVNext;
		private TextView mTxtTitle;
		
		public CmtyModuleGroupHolder(View itemView) {
			super(itemView);
			mBtnIcon = (BaseButton) findViewById(R.id.btn_lnkg_module_icon);
			mImgVNext = (ImageView) findViewById(R.id.imgV_lnkg_module_next);
			mTxtTitle = (TextView) findViewById(R.id.txt_lnkg_module_title);
			mImgVCheck = (ImageView) findViewById(R.id.imgv_recv_item_select);

			// 设置颜色
			mBtnIcon.setShape(3);
			mBtnIcon.setStyle(2);
			// The icon does not take taps itself, so touches reach the row.
			mBtnIcon.setClickable(false);
			
			// This cast requires the icon's parent to be a LinearLayout, or it throws
			// ClassCastException.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
			// Copying height into width makes the icon square.
			params.width = params.height;
			params.gravity = Gravity.CENTER;
			params.leftMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_16);
			params.topMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
			params.bottomMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
			mBtnIcon.setLayoutParams(params);
			
			// A default gray set once; each bind replaces it with the group's iconColor through
			// setColors.
			mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));
			mImgVCheck.setOnClickListener(this);
		}
		
		@Override
		public void onBindView(CmtyModuleGroupData bindData, int position) {
			super.onBindView(bindData, position);

			mTxtTitle.setText(SysUtils.Text.stringNotNull(bindData.title));
			mBtnIcon.setColors(bindData.iconColor, bindData.iconColor);
			// 设置 icon
			mBtnIcon.setImageRid(bindData.iconRid);
			
			// 显示选择框或者"下一步"箭头
			if (bindData.mCheckListener != null) {
				// In selection mode the expand or next indicator is hidden and the checkbox shows
				// the group's state as an image level.
				mImgVNext.setVisibility(View.GONE);
				mImgVCheck.setVisibility(View.VISIBLE);
				mImgVCheck.setImageLevel(bindData.getChecked().getLevel());
			} else {
				mImgVCheck.setVisibility(View.GONE);
				mImgVNext.setVisibility(View.VISIBLE);
				// The indicator takes no taps, so expand and collapse stay with the row's own
				// handling.
				mImgVNext.setClickable(false);
				
				// 可以展开
				if (bindData.expandable) {
					mImgVNext.setImageResource(R.drawable.bsvw_comm_expand);
					// An expanded group tints the indicator with mMainColor; a collapsed one uses
					// the theme's next-icon tint, with 0x33000000 as fallback.
					if (bindData.isExpanded()) {
						mImgVNext.setColorFilter(mMainColor);
					} else {
						mImgVNext.setColorFilter(UiShareData.sThemeManager.getColor(
								R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
								PorterDuff.Mode.SRC_IN);
					}
					// 不可展开
				} else {
					mImgVNext.setImageResource(R.drawable.bsvw_comm_arrow);
					mImgVNext.setColorFilter(UiShareData.sThemeManager.getColor(
							R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
							PorterDuff.Mode.SRC_IN);
				}
			}
		}
		
		/**
		 * Nothing runs on expand or collapse here; the indicator tint changes only when onBindView
		 * runs again and reads isExpanded().
		 */
		@Override
		public void onGroupExpanded(CmtyModuleGroupData bindData) {
		}

		@Override
		public void onGroupCollapsed(CmtyModuleGroupData bindData) {
		}

		@Override
		public void onClick(View v) {
			CmtyModuleGroupData bindData = getBindData();
			
			if (bindData != null && bindData.mCheckListener != null) {
				// 自身选择状态转换
				if (bindData.getChecked() == CheckState.ALL_CHECKED) {
					bindData.setChecked(CheckState.ALL_UNCHECKED);
				} else {
					bindData.setChecked(CheckState.ALL_CHECKED);
				}

				// 同步子节点
				if (!bindData.isChildEmpty()) {
					for (BaseHolderData holderData : bindData.getChildList()) {
						if (holderData instanceof ICheckStateSet) {
							((ICheckStateSet) holderData).setChecked(bindData.getChecked());
						}
					}
				}
				
				// Only one notification is sent, carrying the group, not one per child.
				bindData.mCheckListener.onChecked(bindData);
			}
		}
	}

}
