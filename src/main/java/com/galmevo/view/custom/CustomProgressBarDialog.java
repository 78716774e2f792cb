/*
 * Shows an inflated progress layout in a content-sized Dialog, with an optional message and an
 * optional auto-dismiss timer. setDismissOverTime lazily creates a Handler and a Runnable that
 * calls dismiss. dismiss removes that Runnable, so a pending timeout cannot fire after the dialog
 * closes.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.base.R;

/**
 * 自定义等待样式的进度条。
 * 可设置加载等待进度条旁的提示文字。
 * 可设置超时时间，超过该时间，将关闭该对话框。
 */
public class CustomProgressBarDialog extends Dialog {
	
	/**被代理的view实例*/
	private View viewGroup;
	/**进度条关闭倒计时模块*/
	private Handler mHandler;
	private Runnable mRunner;

	public static CustomProgressBarDialog AlphaProgressDialog(Context context) {
		return new CustomProgressBarDialog(context);
	}

	public static CustomProgressBarDialog DimProgressDialog(Context context) {
		return new CustomProgressBarDialog(context, R.style.bsvw_dim_progress_bar_dialog);
	}

	public CustomProgressBarDialog(Context context, int themeResId) {
		super(context, themeResId);
		initDialog();
	}

	public CustomProgressBarDialog(Context context) {
		this(context, R.style.bsvw_progress_bar_dialog);
	}

	@SuppressLint("InflateParams") 
	private void initDialog(){
		// Inflated with no parent and kept so setMsg can find the message view later.
		this.viewGroup = getLayoutInflater().inflate(R.layout.bsvw_dialog_custom_progressbar, null);
		setContentView(viewGroup);
		
		Window window = getWindow();
		if(null != window){
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
		}
	}
	
	/**
	 * 设置提示消息
	 * @param msg 提示内容
	 */
	public void setMsg(String msg){
		// A null message leaves the current text unchanged.
		if(null != msg){
			TextView tvMsg = (TextView) viewGroup.findViewById(R.id.tv_progress_msg);
			tvMsg.setText(msg);
		}
	}

	/**
	 * 设置定时超时关闭。如果执行该方法，则再次执行设置新的超时时间
	 * @param millism
	 */
	public void setDismissOverTime(int millism) {
		initDelayHandler();
		// Clearing any pending run restarts the timer on each call; zero or less only cancels it.
		mHandler.removeCallbacks(mRunner);
		if (millism > 0) {
			mHandler.postDelayed(mRunner, millism);
		}
	}
	
	private void initDelayHandler(){
		if(null == mHandler){
			// A Handler built with no Looper binds to the calling thread, so the first call needs
			// a thread that has a Looper.
			mHandler = new Handler();
			mRunner = new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			};
		}
	}
	
	/**
	 * 取消对话框，同时取消超时关闭回调
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Removing the Runnable after a manual dismiss keeps the timer from firing later.
		if(null != mHandler)
			mHandler.removeCallbacks(mRunner);
	}
}
