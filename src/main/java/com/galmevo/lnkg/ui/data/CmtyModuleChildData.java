/*
 * Describes one child row of the module list: icon, title, last execution time, a "try" flag,
 * linkage rule ids, check state, and the device fields that drive sorting. compareTo puts rows
 * with a qualified device first, then rows that have a primary trigger device, then orders by
 * device id string. The holder shows a checkbox when a check listener is set, otherwise either a
 * "try" button or an arrow. Tapping the checkbox flips the check state and reports it; a long
 * press starts a drag only when the data carries an ItemTouchHelper.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.lnkg.theme.LnkgThemeProvider;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyModuleChildData extends BaseHolderData 
	implements ICheckStateSet, Comparable<CmtyModuleChildData> {
	/** 图标资源 id */
	public @DrawableRes int iconRid; 
	/** 图标颜色 */
	public @ColorInt int iconColor;
	/** 图标 路径 */
	public String iconPath;
	/** 标题 */
	public String title; 
	/** 文字颜色, 0表示不设置, 使用默认色 */
	public @ColorInt int textColor = 0;
	/** 最后执行时间 */
	public int lastExeTime; 		
	/** 是否显示"试一试" */
	public boolean showTry;			
	/** 联动 规则类型 */
	public int mLnkgRuleType = 4;
	/** 联动 规则 id */
	public int mLnkgRuleId;
	/** 联动 排序 id */
	public int mLnkgSortId = 0;
	/** 主要触发设备, 用于排序 */
	public LnkgTemplateRuleTrigDev mPrimeTrigDev;	
	/** 标记是否包含需要的设备, 需要外部设置,用于排序 */
	public boolean mHasQualifiedDev;
	
	/** checkbox监听者 */
	private ICheckListener mCheckListener;
	/** checkbox状态 */
	private CheckState mCheckState = CheckState.ALL_UNCHECKED;
	
	/** 手动拖拽控制 */
	public ItemTouchHelper mItemTouchHelper;
	
	/**
	 * Only stores the state; it neither notifies the listener nor refreshes the view, so callers
	 * must rebind the row themselves.
	 */
	@Override
	public void setChecked(@NonNull CheckState cs) {
		mCheckState = cs;
	}


	@Override
	public @NonNull CheckState getChecked() {
		return mCheckState;
	}


	/**
	 * A non-null listener switches the holder into selection mode on the next bind.
	 */
	@Override
	public void setCheckListener(@NonNull ICheckListener listener) {
		mCheckListener = listener;
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_config_module_child;
	}
	
	
	/**
	 * Example: A(qualified, dev "b") against B(not qualified, dev "a") gives -1, so A sorts first
	 * whatever the ids. Two qualified rows with ids "10" and "9" compare as strings, so "10" comes
	 * before "9".
	 */
	@Override
	public int compareTo(@NonNull CmtyModuleChildData another) {
		// 包含需要设备的排在前面
		if (mHasQualifiedDev != another.mHasQualifiedDev) {
			return mHasQualifiedDev ? -1 : 1;
		}
		
		// 空指针判断
		if (mPrimeTrigDev == null || another.mPrimeTrigDev == null) {
			// Both null gives 0; if only this row has a device it returns -1 and sorts before the
			// other.
			return mPrimeTrigDev == another.mPrimeTrigDev ? 0 : (mPrimeTrigDev != null ? -1 : 1);
		}
		
		// 比较设备, 直接用dev id字符串的方式
		String devIdStr = mPrimeTrigDev.getDevId();
		String anotherIdStr = another.mPrimeTrigDev.getDevId();
		
		if (devIdStr == null || anotherIdStr == null) {
			// Null ids follow the same rule: equal when both are null, and a non-null id sorts
			// first.
			return devIdStr == anotherIdStr ? 0 : (devIdStr != null ? -1 : 1);
		} else {
			return devIdStr.compareTo(anotherIdStr);
		}
	}

	
	/**
	 * Debug text; the device id is printed under the label "name".
	 */
	@Override
	public String toString() {
		if (mPrimeTrigDev != null) {
			return "mHasQualifiedDev=" + mHasQualifiedDev + ", name=" + mPrimeTrigDev.getDevId();
		}
		
		return "mHasQualifiedDev=" + mHasQualifiedDev + ", name=NULL";
	}

	/**
	 * Binds a child row and handles the checkbox tap and the drag-starting long press; it builds
	 * on a swipe-capable base holder.
	 */
	public static final class CmtyModuleChildHolder extends BaseSwipeHolder<CmtyModuleChildData>
			implements View.OnClickListener, View.OnLongClickListener{
		private ImageView mImgVIcon;
		private ImageView mImgVArrow;
		private ImageView mImgVCheck;
		private TextView mTxtTitle;
		private TextView mTxtTry;
		private TextView mTxtTime;

		public CmtyModuleChildHolder(View itemView) {
			super(itemView);
			mImgVIcon = (ImageView) findViewById(R.id.imgv_lnkg_module_icon);
			mImgVArrow = (ImageView) findViewById(R.id.imgV_lnkg_module_arrow);
			mTxtTitle = (TextView) findViewById(R.id.txt_lnkg_module_title);
			mTxtTry = (TextView) findViewById(R.id.txt_lnkg_module_try);
			mTxtTime = (TextView) findViewById(R.id.txt_lnkg_module_time);
			mImgVCheck = (ImageView) findViewById(R.id.imgv_recv_item_select);

			// 设置颜色
			mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
					R.styleable.CustomTheme_color_next_icon_tint, 0x33000000),
					PorterDuff.Mode.SRC_IN);
			// The "try" background comes from the linkage theme provider, so it follows the
			// current theme.
			mTxtTry.setBackgroundResource(LnkgThemeProvider.getProvider().getTryShapeRid());
			
			mImgVCheck.setOnClickListener(this);
			// The whole row listens for long presses, but onLongClick consumes one only when a
			// drag helper is present.
			itemView.setOnLongClickListener(this);
		}
		
		@Override
		public void onBindView(CmtyModuleChildData bindData, int position) {
			super.onBindView(bindData, position);

			mTxtTitle.setText(SysUtils.Text.stringNotNull(bindData.title));
			// A textColor of 0 falls back to the theme title color, with 0xd9000000 as the default
			// when the theme has none.
			if (bindData.textColor != 0) {
				mTxtTitle.setTextColor(bindData.textColor);
			} else {
				mTxtTitle.setTextColor(UiShareData.sThemeManager.getColor(
						R.styleable.CustomTheme_color_theme_title, 0xd9000000));
			}

			mImgVIcon.setColorFilter(bindData.iconColor, PorterDuff.Mode.SRC_IN);
			// Icon priority: a non-zero iconRid, then the built-in default icon when the path is
			// empty, and only otherwise the path.
			if (bindData.iconRid != 0) {
				mImgVIcon.setImageResource(bindData.iconRid);
			} else if (SysUtils.Text.isEmpty(bindData.iconPath)) {
				mImgVIcon.setImageResource(R.drawable.lnkg_icon_default);
			} else {
				SysUtils.Bitmap.display(mImgVIcon, bindData.iconPath);
			}

			// 时间显示
			if (bindData.lastExeTime > 0) {
				mTxtTime.setVisibility(View.VISIBLE);
				mTxtTime.setText(ThemeManager.getString(R.string.lnkg_rule_exe_time_format,
						UiUtils.TimeEnh.getLongDate(bindData.lastExeTime)));
			} else {
				mTxtTime.setVisibility(View.GONE);
			}
			
			// 选择框
			if (bindData.mCheckListener != null) {
				mTxtTry.setVisibility(View.GONE);
				mImgVArrow.setVisibility(View.GONE);
				mImgVCheck.setVisibility(View.VISIBLE);
				// The check state's level selects the matching frame of the checkbox's level-list
				// image.
				mImgVCheck.setImageLevel(bindData.getChecked().getLevel());
			} else {
				mImgVCheck.setVisibility(View.GONE);
				if (bindData.showTry) {
					mTxtTry.setVisibility(View.VISIBLE);
					mImgVArrow.setVisibility(View.GONE);
					// "Try" taps go to the item click listener, so they reach the same handler as
					// a tap on the row.
					mTxtTry.setOnClickListener(getItemClickListener());
				} else {
					mTxtTry.setVisibility(View.GONE);
					mImgVArrow.setVisibility(View.VISIBLE);
					// Cleared so a recycled holder does not keep the try handler from an earlier
					// bind.
					mTxtTry.setOnClickListener(null);
				}
			}
		}
		
		/**
		 * Returns this only while a drag helper is set; otherwise the base class's default
		 * long-click behavior applies.
		 */
		@Override
		protected View.OnLongClickListener getItemLongClickListener() {
			CmtyModuleChildData bindData = getBindData();
			
			if (bindData != null && bindData.mItemTouchHelper != null) {
				return this;
			}
			
			return super.getItemLongClickListener();
		}
		
		@Override
		public boolean onLongClick(View v) {
			CmtyModuleChildData bindData = getBindData();
			if (bindData != null && bindData.mItemTouchHelper != null) {
				bindData.mItemTouchHelper.startDrag(this);
				SysUtils.Vibrator.Vibrate(70);
				return true;
			}
			
			return false;
		}

		@Override
		public void onClick(View v) {
			CmtyModuleChildData bindData = getBindData();
			
			if (bindData != null && bindData.mCheckListener != null) {
				if (bindData.getChecked() == CheckState.ALL_CHECKED) {
					bindData.setChecked(CheckState.ALL_UNCHECKED);
				} else {
					bindData.setChecked(CheckState.ALL_CHECKED);
				}
				
				bindData.mCheckListener.onChecked(bindData);
			}
		}
		
	}

}
