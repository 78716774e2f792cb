/*
 * Shows a header row whose three overlaid images light up in turn on a one-second cycle. Binding
 * starts a self-reposting Handler loop, and each run() advances a counter that refreshVisible
 * turns into the next visibility step. Unbinding stops the loop and resets the counter, so the
 * next bind starts the cycle from the beginning.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CmtyModuleHeaderData extends BaseHolderData {
	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_config_module_header;
	}

	public static final class CmtyModuleHeaderHolder extends BaseHolder<CmtyModuleHeaderData> implements Runnable {
		private Handler mHandler;
		private ImageView imgVHeader1;
		private ImageView imgVHeader2;
		private ImageView imgVHeader3;
		/**
		 * Guards against posting the loop twice when the holder is bound again without an unbind
		 * in between.
		 */
		private volatile boolean mHasStated;
		private int mTimeCount;
		
		/** 间隔时间, 单位毫秒 */
		private static final int INTERVAL_REPEAT_MS = 1000;
		
		public CmtyModuleHeaderHolder(View itemView) {
			super(itemView);
			// This Handler uses the looper of the thread that builds the holder, so run() and the
			// view updates happen on that thread.
			mHandler = new Handler();
			mHasStated = false;
			mTimeCount = 0;
			imgVHeader1 = (ImageView) findViewById(R.id.imgv_lnkg_header_1);
			imgVHeader2 = (ImageView) findViewById(R.id.imgv_lnkg_header_2);
			imgVHeader3 = (ImageView) findViewById(R.id.imgv_lnkg_header_3);
			
			imgVHeader1.setColorFilter(ThemeManager.getColor(R.color.comm_white_60),
					PorterDuff.Mode.MULTIPLY);
			imgVHeader2.setColorFilter(ThemeManager.getColor(R.color.comm_white_40),
					PorterDuff.Mode.MULTIPLY);
			imgVHeader3.setColorFilter(ThemeManager.getColor(R.color.comm_white_20),
					PorterDuff.Mode.MULTIPLY);
		}
		
		@Override
		public void onBindView(CmtyModuleHeaderData bindData, int position) {
			super.onBindView(bindData, position);
			
			// Only the first bind starts the loop; a rebind while it is running keeps the current
			// phase.
			if (!mHasStated) {
				refreshVisible(0);
				mHandler.postDelayed(this, INTERVAL_REPEAT_MS);
				mHasStated = true;
			}
		}
		
		@Override
		public void onUnbindView() {
			super.onUnbindView();
			if (mHasStated) {
				mHasStated = false;
				mTimeCount = 0;
				mHandler.removeCallbacks(this);
			}
		}
		
		//显示或隐藏
		private void refreshVisible(int mode) {
			// Modes 1 to 3 each make one more image visible without hiding the others, so the
			// images build up until mode 0 hides them all: none, first, first two, all three, then
			// none again.
			switch (mode) {
				case 1: //控制imgVHeader1显示
					imgVHeader1.setVisibility(View.VISIBLE);
					break;
				case 2: //控制imgVHeader2显示
					imgVHeader2.setVisibility(View.VISIBLE);
					break;
				case 3: //控制imgVHeader3显示
					imgVHeader3.setVisibility(View.VISIBLE);
					break;
				case 0://imgVHeader123全部隐藏
				default:
					imgVHeader1.setVisibility(View.INVISIBLE);
					imgVHeader2.setVisibility(View.INVISIBLE);
					imgVHeader3.setVisibility(View.INVISIBLE);
					break;
			}
		}

		@Override
		public void run() {
			mTimeCount++;
			// Example: the fifth tick gives 5 % 4 = 1, so only the first image is added after the
			// previous reset.
			int mode = mTimeCount % 4;//0或1或2或3
			
			refreshVisible(mode);
			
			// Reposts itself every time; only removeCallbacks in onUnbindView stops the cycle.
			mHandler.postDelayed(this, INTERVAL_REPEAT_MS);
		}
	}
}
