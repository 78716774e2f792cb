package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.os.Vibrator;

import com.galmevo.wukit.ShareData;

public class VibratorUtil {

	private VibratorUtil() {
	}
	
	static VibratorUtil newInstance() {
		return new VibratorUtil();
	}

	/**
	 * 震动
	 * 
	 * @param millisecond 毫秒
	 */
	public void Vibrate(long millisecond) {
		// This uses ShareData.sAppContext, so callers need no Context of their own.
		Vibrate(ShareData.sAppContext, millisecond);
	}

	/**
	 * 震动
	 * 
	 * @param context 上下文
	 * @param millisecond 毫秒
	 */
	public void Vibrate(Context context, long millisecond) {
		Vibrator vibrator = getVibrator(context);
		vibrator.vibrate(millisecond);
	}

	/**
	 * 震动
	 * 
	 * @param pattern 震动模式， 交替的震动，停止，震动，停止
	 * @param sreach 是否循环震动
	 */
	public void Vibrate(long[] pattern, boolean sreach) {
		Vibrate(ShareData.sAppContext, pattern, sreach);
	}

	/**
	 * 震动
	 * 
	 * @param context 上下文
	 * @param pattern 震动模式， 交替的震动，停止，震动，停止
	 * @param sreach 是否循环震动
	 */
	public void Vibrate(Context context, long[] pattern, boolean sreach) {
		Vibrator vibrator = getVibrator(context);
		// true repeats from pattern index 1 until cancelled, and -1 plays the pattern once. Index
		// 0 is the delay before the first vibration.
		vibrator.vibrate(pattern, sreach ? 1 : -1);
	}
	
	private Vibrator getVibrator(Context context) {
		return (Vibrator)
				context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
}
