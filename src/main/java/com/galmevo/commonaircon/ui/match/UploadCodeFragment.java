/*
 * Shows the uploading-code animation: an image slides repeatedly from the bottom of its container
 * to the top over 1.5 s. The animation starts on resume and is cleared on pause.
 */
package com.galmevo.commonaircon.ui.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.commonaircon.R;

public class UploadCodeFragment extends Fragment {
	private ImageView mIvDown;
	private LinearLayout mAnimContainer;
	private TranslateAnimation mDownAnim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cmac_fragment_upload_code,
				container, false);
		mIvDown = (ImageView) view.findViewById(R.id.iv_upload_code_anim);
		mAnimContainer = (LinearLayout) view.findViewById(R.id.ll_upload_code_anim);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		startAinim();
	}

	@Override
	public void onPause() {
		super.onPause();
		StopAnim();
	}

	private void initAnim() {
		// It starts one image height above the container bottom, so the image begins flush with
		// the bottom edge.
		float fromY = mAnimContainer.getHeight() - mIvDown.getHeight();
		float toY = 0f;
		mDownAnim = new TranslateAnimation(0f, 0f, fromY, toY);
		mDownAnim.setInterpolator(new LinearInterpolator());
		mDownAnim.setDuration(1500);
		mDownAnim.setRepeatCount(TranslateAnimation.INFINITE);
	}

	private void startAinim() {
		// The animation is built after layout, because both heights read 0 before the first layout
		// and there would be no travel.
		mIvDown.post(new Runnable() {
			@Override
			public void run() {
				initAnim();
				mIvDown.startAnimation(mDownAnim);
			}
		});
	}

	private void StopAnim() {
		mIvDown.clearAnimation();
	}

}
