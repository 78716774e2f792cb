/*
 * Settings page for history records: it shows the size of the database file and the retention term
 * in days, and lets the user clear all records or pick a new term. initView registers the two rows
 * as click targets, fills both labels and reads the file size, and clicks reach a dialog through
 * baseViewOnClickListerCallBack. Clearing runs on a ThreadManager worker and comes back to the
 * main flow through mHandler, which onStop empties. The term is read from and written to
 * ShareData.sAppConfigHelper, and refreshHisRecdTerm reads it again after each save.
 */
package com.galmevo.history.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.R;
import com.galmevo.history.storage.LocalDBManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class CommHistorySettingFragment extends BaseFragment {
	// 对话框显示完成后, 重新焕活需要的时间
	private static final int DEF_DIALOG_SHOW_FINISH = 1000;
	// 清空数据对话框显示最小时间
	private static final int DEF_DIALOG_SHOW_TIMESTAMP = 1000 * 4;

	private LinearLayout mLlHisRecdClear;
	private LinearLayout mLlHisRecdTerm;
	private TextView mTxtCapacity;
	private TextView mTxtTerm;
	private String mCapacityDesc = "0K";
	/**
	 * Choices offered in the term wheel, in days; they are strings because the wheel takes and
	 * returns text, which formatInt parses back to an int when the user confirms.
	 */
	private static final String[] sTermDataSource = {"30", "60", "90"};
	/**
	 * Bound to the looper of the thread that builds the fragment; the clear flow uses it to leave
	 * the worker thread before touching views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 显示该页面
	 * @param fragment 启动am的fragment对象
	 */
	public static void showThisPage(@NonNull BaseFragment fragment){
		Bundle bundle = new Bundle();
		// Puts a boolean true under the key "bf.k.st" into the arguments the page is started with.
		bundle.putBoolean("bf.k.st", true);
		SimpleActivity.startFragment(fragment.getContext(), CommHistorySettingFragment.class, bundle);
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void initField() {
		if(mShowTitle){
			mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_menu_setting));
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.hsry_fragment_history_settings);
	}

	@Override
	protected void initView() {
		mLlHisRecdClear = (LinearLayout) findViewById(R.id.ll_history_record_clear);
		mLlHisRecdTerm = (LinearLayout) findViewById(R.id.ll_history_record_term);
		mTxtCapacity = (TextView) findViewById(R.id.txt_history_record_capacity);
		mTxtTerm = (TextView) findViewById(R.id.txt_history_record_term);

		setOnClickListener(mLlHisRecdClear, mLlHisRecdTerm);

		// Shows the cached text ("0K" at first) before calculateHistoryCapacity replaces it with
		// the real file size.
		mTxtCapacity.setText(mCapacityDesc);
		refreshHisRecdTerm();

		calculateHistoryCapacity();
	}
	
	private void refreshHisRecdTerm(){
		int term = ShareData.sAppConfigHelper.getHistoryRecordTerm();
		mTxtTerm.setText(SysUtils.Text.format(ThemeManager.getString(R.string.hsry_term_day),
				term));
	} 

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		if (v == mLlHisRecdTerm) {
			showTermDialog();
		} else if (v == mLlHisRecdClear) {
			showClearHistoryDialog();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops every runnable still queued here, including the finish and dismiss steps posted by
		// the clear flow, so none of them touch the views after the page stops.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 删除所有历史记录
	 */
	private void showClearHistoryDialog() {
		final WaitDialogFragment waitDialogFragment = DialogFactory.buildWaitDialog(
				ThemeManager.getString(R.string.hsry_setting_clearing));
		waitDialogFragment.setStyle((byte) 2);
		Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Integer.MAX_VALUE);
		animation.setFillAfter(true);
		waitDialogFragment.setAnimationRound(animation);
		waitDialogFragment.show(this);

		ThreadManager.getInstance().execute(new BaseThread() {
			@Override
			public void doTask() throws Exception {
				// Start time of the delete; the same variable is reused below to hold the
				// remaining wait.
				long hadDeleteTimeStamp = System.currentTimeMillis();
				// 删除数据库及内存数据
				LocalDBManager.getManager().getDbInterface().clearAll();
				HistoryRecordAgent.getInstance().releaseAll();
				// 计算需要等待的时间
				hadDeleteTimeStamp = 3000
						- (System.currentTimeMillis() - hadDeleteTimeStamp);
				if (hadDeleteTimeStamp > 0) {
					SystemClock.sleep(hadDeleteTimeStamp);
				}
				// 回到主线程
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						waitDialogFragment.setCenterRid(R.drawable.bsvw_comm_dialog_finish);
						waitDialogFragment.setContentTips(ThemeManager.getString(R.string.hsry_setting_cleared));
						waitDialogFragment.refreshDialog();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mCapacityDesc = "0K";
								mTxtCapacity.setText(mCapacityDesc);
								waitDialogFragment.dismiss();
							}
						}, DEF_DIALOG_SHOW_FINISH);
					}
				});
			}
		});


	}

	/**
	 * 计算历史记录文件大小
	 *
	 */
	private void calculateHistoryCapacity() {
		// 计算历史记录容量
		File dbFile = LocalDBManager.getManager().getDbPath();
		// With no database path or no file yet, mCapacityDesc keeps its current value, which
		// starts as "0K".
		if (dbFile != null && dbFile.exists()) {
			mCapacityDesc = FileHelper.getFormatFileSize(dbFile.length());
		}
		mTxtCapacity.setText(mCapacityDesc);
	}

	/**
	 * 显示历史记录保存周期对话框
	 *
	 */
	private void showTermDialog() {
		final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
				ThemeManager.getString(R.string.hsry_term_history), null);
		// 日周期
		WheelDialogFragment.Item dayItem = WheelDialogFragment.buildItem(2);
		// The saved term preselects the wheel; for example 60 becomes "60", which matches the
		// second entry of sTermDataSource.
		int term = ShareData.sAppConfigHelper.getHistoryRecordTerm();
		String termDesc = String.valueOf(term);
		dayItem.addDataSource(sTermDataSource).currentValue(termDesc).label(ThemeManager.getString(R.string.hsry_label_day));
		dialogFragment.addItems(dayItem);


		dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置保存周期
				int value = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(2));
				ShareData.sAppConfigHelper.setHistoryRecordTerm(value);
				refreshHisRecdTerm();

			}
		});
		dialogFragment.setNegativeMsg(R.string.common_cancel);
		dialogFragment.show(this);
	}
}
