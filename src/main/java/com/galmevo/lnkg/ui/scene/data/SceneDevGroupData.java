/*
 * Describes an expandable, checkable group header in the scene device list, with title,
 * description, icon and a text for its checked children. The holder makes the icon square and
 * non-clickable once. Each bind shows the expand arrow and checked text only when the group has
 * children, and tints the arrow by expanded state. onClick routes taps by view: the arrow to the
 * item click listener, the check image to a check toggle plus mCheckListener, and the row body to
 * the group click listener.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneDevGroupData extends BaseGroupHolderData implements ICheckStateSet {
	public CharSequence mDesc;
	public String mTitle;
	/**
	 * Text for mTvChecked, shown only when the group has children.
	 */
	public String mChecked;
	@ColorInt public int mIconColor;
	@DrawableRes public int mIconRid;
	public BaseDev mDev;

	public long masterSn;
	public long slaveSnOrGid;

	private CheckState mCheckState = CheckState.ALL_UNCHECKED;
	public ICheckListener mCheckListener;

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_scene_group;
	}

	@Override
	public void setChecked(@NonNull CheckState state) {
		mCheckState = state;
	}

	@Override
	public @NonNull CheckState getChecked() {
		return mCheckState;
	}

	public boolean isChecked(){
		return (getChecked() == CheckState.ALL_CHECKED);
	}

	@Override
	public void setCheckListener(@NonNull ICheckListener listener) {
		mCheckListener = listener;
	}


	public static class SceneDevGroupHolder extends BaseGroupHolder<SceneDevGroupData>
			implements View.OnClickListener {
		private TextView mTvName, mTvDesc, mTvChecked;
		private ImageView mIvExpand, mIvCheck;
		private BaseButton mIvIcon;


		public SceneDevGroupHolder(View rootView) {
			super(rootView);

			mTvName = (TextView) findViewById(R.id.cmty_scene_tv_group_name);
			mTvDesc = (TextView) findViewById(R.id.cmty_scene_tv_group__desc);
			mTvChecked = (TextView) findViewById(R.id.cmty_scene_tv_group_checked);
			mIvExpand = (ImageView) findViewById(R.id.cmty_scene_iv_group_expand);
			mIvIcon = (BaseButton) findViewById(R.id.cmty_scene_iv_group_icon);
			mIvCheck = (ImageView) findViewById(R.id.cmty_scene_iv_group_check);

			mIvIcon.setColor(ThemeManager.getColor(R.color.comm_read_gray));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvIcon.getLayoutParams();
			// Width copies the height so the icon is square, then it is centred with fixed
			// margins.
			params.width = params.height;
			params.gravity = Gravity.CENTER;
			params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
			params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
			params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);

			mIvIcon.setLayoutParams(params);
			mIvIcon.setShape(3);
			mIvIcon.setStyle(2);
			mIvIcon.setClickable(false);
			mIvCheck.setOnClickListener(this);
			mIvExpand.setOnClickListener(this);
		}

		/**
		 * Left empty, as are the expand and collapse hooks; this holder reacts to taps only
		 * through onClick and the data's listeners.
		 */
		@Override
		public void onItemClick(@NonNull View view, @NonNull SceneDevGroupData data) {
		}

		@Override
		public void onGroupExpanded(SceneDevGroupData data) {
		}

		@Override
		public void onGroupCollapsed(SceneDevGroupData data) {
		}

		@Override
		public void onBindView(final SceneDevGroupData data, int position) {
			super.onBindView(data, position);
			// Set on every bind so taps on the row body reach onClick and from there
			// mGroupClickListener.
			itemView.setOnClickListener(this);

			mIvCheck.setImageLevel(data.getChecked().getLevel());
			mTvName.setText(SysUtils.Text.stringNotNull(data.mTitle));

			if (data.mDesc != null){
				mTvDesc.setText(data.mDesc);
			}else{
				mTvDesc.setText("");
			}

			mIvIcon.setColors(data.mIconColor, data.mIconColor);
			mIvIcon.setImageRid(data.mIconRid);

			// A group without children has nothing to expand or count, so the arrow and checked
			// text are hidden and the text cleared.
			if (data.isChildEmpty()) {
				mIvExpand.setVisibility(View.GONE);
				mTvChecked.setVisibility(View.GONE);
				mTvChecked.setText("");
			} else {
				mIvExpand.setVisibility(View.VISIBLE);
				mTvChecked.setVisibility(View.VISIBLE);
				mTvChecked.setText(SysUtils.Text.stringNotNull(data.mChecked));
				if (data.isExpanded()) {
					// Expanded groups tint the arrow with mMainColor; collapsed ones use the
					// theme's next-icon tint, whose fallback 0xFFFFFFFF & 0x33000000 evaluates to
					// 0x33000000.
					mIvExpand.setColorFilter(mMainColor);
				} else {
					mIvExpand.setColorFilter(UiShareData.sThemeManager.getColor(
							R.styleable.CustomTheme_color_next_icon_tint,
							0xFFFFFFFF & 0x33000000), PorterDuff.Mode.SRC_IN);
				}
			}

		}

		@Override
		public void onClick(View view) {
			final SceneDevGroupData data = getBindData();
			if(data == null) {
				return;
			}
			// When expansion is not supported the arrow tap matches none of the branches and is
			// ignored.
			if(view == mIvExpand && data.isSupportExpand()) {
				// The arrow reports through mItemClickListener, not mGroupClickListener, so
				// expanding is left to whoever set that listener.
				if(data.mItemClickListener != null) {
					data.mItemClickListener.onItemClick(view, data);
				}
			} else if(view == mIvCheck) {
				if(data != null && data.mCheckListener != null) {
					// The reverse of the child row's rule: ALL_CHECKED becomes ALL_UNCHECKED and
					// every other state becomes ALL_CHECKED. The listener is told after the
					// change; without a listener nothing changes.
					if(data.getChecked() == CheckState.ALL_CHECKED) {
						data.setChecked(CheckState.ALL_UNCHECKED);
					} else {
						data.setChecked(CheckState.ALL_CHECKED);
					}
					data.mCheckListener.onChecked(data);
				}
			} else if(view == itemView){
				if(data.mGroupClickListener != null) {
					data.mGroupClickListener.onGroupItemClick(view, data);
				}
			}
		}
	}

}
