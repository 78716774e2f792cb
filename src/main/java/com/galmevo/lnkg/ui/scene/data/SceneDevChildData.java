/*
 * Describes one checkable child row of the scene device list: title, description, tinted icon and
 * a check state. The holder fills the views in onBindView. A tap on the check image flips the
 * state and then reports it to the data's check listener. It draws an inset divider under each row
 * except the last of its group.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneDevChildData extends BaseHolderData implements ICheckStateSet {
	public CharSequence mDesc;
	public String mTitle;
	@ColorInt public int mIconColor;
	@DrawableRes public int mIconRid;
	public BaseDev mDev;
	// 是否组内最后一个节点 绘制分割线使用
	public boolean mGroupLastItem;

	public long masterSn;
	public long slaveSnOrGid;

	/**
	 * Starts unchecked; setChecked only stores the value and never calls mCheckListener.
	 */
	private CheckState mCheckState = CheckState.ALL_UNCHECKED;
	private ICheckListener mCheckListener;

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_scene_child;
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

	public static class SceneDevChildHolder extends BaseHolder<SceneDevChildData> implements View.OnClickListener {
		private ImageView mIvIcon, mIvCheck;
		private TextView mTvName, mTvDesc;

		public SceneDevChildHolder(View rootView) {
			super(rootView);
			mIvIcon = (ImageView) findViewById(R.id.cmty_scene_iv_child_icon);
			mIvCheck = (ImageView) findViewById(R.id.cmty_scene_iv_child_check);
			mTvName = (TextView) findViewById(R.id.cmty_scene_tv_child_name);
			mTvDesc = (TextView) findViewById(R.id.cmty_scene_tv_child_desc);
			mIvCheck.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			final SceneDevChildData data = getBindData();
			// Without a check listener the tap is ignored and the state stays as it is.
			if(data != null && data.mCheckListener != null) {
				// ALL_UNCHECKED becomes ALL_CHECKED and every other state becomes ALL_UNCHECKED;
				// the listener sees the new state. The check image is set only in onBindView, so
				// this method changes no view.
				if(data.getChecked() == CheckState.ALL_UNCHECKED) {
					data.setChecked(CheckState.ALL_CHECKED);
				} else {
					data.setChecked(CheckState.ALL_UNCHECKED);
				}
				data.mCheckListener.onChecked(data);
			}
		}

		@Override
		public boolean drawDecoration(Canvas c, RecyclerView parent, int childPosi, Paint paint) {
			final float strokeWidth = paint.getStrokeWidth();
			final SceneDevChildData data = getBindData();
			// Rows with no bound data, or not last in their group, get their own line; a group's
			// last row falls back to BaseHolder's decoration.
			if(data == null || !data.mGroupLastItem) {
				View child = parent.getChildAt(childPosi);
				final int y = child.getBottom();
				// The line starts fmwk_dimen_72 in from the left edge and sits half a stroke below
				// the row, so the stroke lies under it: stroke 2 and bottom 100 give y=101,
				// covering 100 to 102.
				c.drawLine(child.getLeft() + ThemeManager.getDimens(
								com.galmevo.base.R.dimen.fmwk_dimen_72), y + strokeWidth / 2,
						child.getRight(), y + strokeWidth / 2, paint);
				return true;
			}
			return super.drawDecoration(c, parent, childPosi, paint);
		}

		@Override
		public void onBindView(final SceneDevChildData data, int position) {
			super.onBindView(data, position);

			// The state's level picks which drawable the check image shows.
			mIvCheck.setImageLevel(data.mCheckState.getLevel());
			mTvName.setText(SysUtils.Text.stringNotNull(data.mTitle));
			if (data.mDesc != null) {
				mTvDesc.setText(data.mDesc);
			} else {
				// Set to empty instead of skipped so a reused holder does not keep the previous
				// row's description.
				mTvDesc.setText("");
			}
			// SRC_IN paints the icon's whole shape in mIconColor.
			mIvIcon.setColorFilter(data.mIconColor, PorterDuff.Mode.SRC_IN);
			mIvIcon.setImageResource(data.mIconRid);
		}
	}

}
