/*
 * Describes a scene cell in the scene management grid with an edit mode. In edit mode onBindView
 * starts a looping shake on the title and installs the touch listener, so pressing the cell starts
 * a drag through the data's ItemTouchHelper. Outside edit mode the shake stops and the listener is
 * removed. A cell flagged isShowNone is shown as an empty placeholder with no title, description,
 * add icon or background.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.animation.ObjectAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.data.CmtySceneItemData;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneManageData extends CmtySceneItemData {
	public boolean isEditMode; // 是否为编辑模式
	public boolean isShowNone;
	public ItemTouchHelper mItemTouchHelper;

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_scene_manage;
	}

	public static final class SceneManageHolder extends CmtySceneItemHolder<SceneManageData>
			implements View.OnTouchListener {

		private static final int ANIMATION_DURATION = 80;
		private static final float ROTATE_DEGREE = 2F;
		private ObjectAnimator mAnimator;

		public SceneManageHolder(View rootView) {
			super(rootView);
			rootView.setOnTouchListener(this);
			rootView.setBackgroundResource(CmntyThemeProvider.getProvider().getSceneItemSelector());
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The drag starts on the first touch, without a long press, but only in edit mode,
			// with isBound set and a helper present; returning true consumes the press.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				SceneManageData data = getBindData();
				if (data != null && data.isEditMode && data.isBound &&
						data.mItemTouchHelper != null) {
					data.mItemTouchHelper.startDrag(this);
					SysUtils.Vibrator.Vibrate(70L);
					return true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.performClick();
			}
			return false;
		}

		@Override
		public void onBindView(SceneManageData bindData, int position) {
			super.onBindView(bindData, position);

			mIvLastExec.setVisibility(View.GONE);

			if (bindData.isEditMode) {
				shakeAnimation(mTvTitle);
				itemView.setOnTouchListener(this);
			} else {
				stopShakeAnim(mTvTitle);
				itemView.setOnTouchListener(null);
			}

			if(bindData.isShowNone) {
				mTvTitle.setVisibility(View.GONE);
				mTvDesc.setVisibility(View.GONE);
				mIvAdd.setVisibility(View.GONE);
				// setBackground exists only from API 16, so older systems use the deprecated
				// setBackgroundDrawable.
				if(PhoneInfo.AndroidSDK < 16) {
					itemView.setBackgroundDrawable(null);
				} else {
					itemView.setBackground(null);
				}
			} else {
				int themeResId = UiShareData.sThemeManager.getThemeResId(
						R.styleable.CustomTheme_selector_item_recyview,
						R.drawable.bsvw_selector_item_recyview);
				itemView.setBackgroundResource(themeResId);
			}


		}

		private void shakeAnimation(TextView view) {
			// Created once per holder and tied to the first view passed in; it swings between +2
			// and -2 degrees, 80 ms per sweep, reversing without end.
			if(mAnimator == null) {
				mAnimator = ObjectAnimator.ofFloat(view, "rotation", ROTATE_DEGREE, -ROTATE_DEGREE);
				mAnimator.setDuration(ANIMATION_DURATION);
				mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
				mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			}
			mAnimator.start();
		}

		private void stopShakeAnim(TextView view) {
			if(mAnimator != null) {
				mAnimator.cancel();
				// cancel leaves the title at whatever angle it reached, so the rotation is reset
				// to 0.
				view.setRotation(0.0F);
			}
		}

	}

}
