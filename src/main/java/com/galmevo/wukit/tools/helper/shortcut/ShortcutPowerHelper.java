/*
 * Keeps a countdown for a timed power switch and feeds it to a UI callback as a target state plus
 * remaining seconds. updateShortcutPower reads the timer through ShortcutPowerImpl and sets the
 * countdown; onHappendShortcutPower steps the timer up, sends the command and animates the shown
 * value to the new total. TimeCounter ticks then decrement the countdown, refreshing the UI only
 * while no animation runs.
 */
package com.galmevo.wukit.tools.helper.shortcut;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;

public final class ShortcutPowerHelper implements TimeCounter.ITimeCallBack {

	public interface ShortcutPowerUiCallBack {
		void updateShortcutTimerUi(boolean isOn, int time);
	}
	
	private ShortcutPowerImpl mShortcutPowerImpl;
	private ShortcutPowerUiCallBack mUiCallBack;
	
	private ValueAnimator mValueAnim;
	private TimeCounter mTimeCounter;
	/**
	 * Target power state the timer will apply, passed to the UI with every refresh.
	 */
	private boolean mActionPower;
	/**
	 * Local countdown in seconds; onHappendShortcutPower adds steps to it rather than re-reading
	 * the timer.
	 */
	private int mLastRefreshRemainTime;
	
	private static final int ADD_TIMER_ANIM_DURATION = 800;
	/**
	 * Thresholds and steps in seconds: 7 h, 8 h, 90 min, 8 h less one minute, 1 h and 30 min.
	 */
	private static final int SHORT_TIME_DICOMP_TOP = 7 * 60 * 60;
	private static final int SHORT_TIME_DICOMP_END = 8 * 60 * 60;
	private static final int SHORT_TIME_DICOMP_CENTER = 90 * 60;
	private static final int SHORT_TIME_DICOMP_CALCULATE_END = SHORT_TIME_DICOMP_END - 60;
	private static final int SHORT_TIME_INTERVAL_LARG = 1 * 60 * 60;
	private static final int SHORT_TIME_INTERVAL_LIT = 30 * 60;
	private static final DecimalFormat df = new DecimalFormat("00");
	
	public ShortcutPowerHelper() {
		mTimeCounter = new TimeCounter();
		mTimeCounter.setTimeCallBack(this);
	}
	
	public void updateShortcutPower(boolean isOn, ShortcutPowerImpl shortcutPowerImpl) {
		mShortcutPowerImpl = shortcutPowerImpl;
		ClibShortcutPower timer = null;
		if (mShortcutPowerImpl != null && mShortcutPowerImpl.isSupportShortcutPower()) {
			timer = mShortcutPowerImpl.getShortcutPower();
		}

		// A timer counts only when enabled and aiming at the opposite of the current state;
		// otherwise the countdown becomes 0 and mActionPower keeps its previous value.
		if (timer != null && timer.mEnable && isOn != timer.mOnOff) {
			mActionPower = timer.mOnOff;
			int add = getRemainTime(timer);
			mLastRefreshRemainTime = add;
		} else {
			mLastRefreshRemainTime = 0;
		}
		
		invokeCallBack(mActionPower, mLastRefreshRemainTime);

		if (mLastRefreshRemainTime != 0 && !mTimeCounter.isRunning()) {
			mTimeCounter.start();
		}
	}
	
	public void setUiCallBack(ShortcutPowerUiCallBack callBack) {
		mUiCallBack = callBack;
	}

	public void onHappendShortcutPower(boolean isOn) {
		if (mShortcutPowerImpl == null || !mShortcutPowerImpl.isSupportShortcutPower() ) {
			return;
		}
		if (isAnimRunning()) {
			// 动画未结束时不响应操作
			return;
		}
		
		
		ClibShortcutPower shortcutPower = mShortcutPowerImpl.getShortcutPower();
		if (shortcutPower == null) {
			// 无效值，构造一个默认的定时状态
			shortcutPower = new ClibShortcutPower();
			shortcutPower.mOnOff = !isOn;
			shortcutPower.mTime = SysUtils.Time.getLocalTime();
		}
		
		// Ignoring elapsed seconds, repeated presses step 0, 30 min, 1 h, 1 h 30, then by the hour
		// to 7 h 30, then 8 h, then 0, which sends a disable command.
		int addTime = calculateAddTime(isOn, shortcutPower);
		boolean isEnable = addTime != 0;
		int remainTime = 0;
		if (isEnable) {
			remainTime = mLastRefreshRemainTime + addTime;
		}
		
		// Local state changes only when the command returns 0; any other result leaves timer and
		// countdown untouched.
		if (mShortcutPowerImpl.sendShortcutPowerCmd(addTime != 0, !isOn, remainTime) == 0) {
			shortcutPower.mEnable = isEnable;
			shortcutPower.mOnOff = !isOn;
			shortcutPower.mTime = SysUtils.Time.getLocalTime();
			shortcutPower.mRemainTime = remainTime;
			
			mActionPower = shortcutPower.mOnOff;
			if (isEnable) {
				startAnim(mLastRefreshRemainTime, remainTime);
			} else {
				invokeCallBack(mActionPower, remainTime);
			}
					
			mLastRefreshRemainTime = remainTime;
			if (!mTimeCounter.isRunning()) {
				mTimeCounter.start();
			}
		}
	}
	
	public void release() {
		stopAnim();
		mTimeCounter.stop();
	}
	
	private int calculateAddTime(boolean isOn, @NonNull ClibShortcutPower timer) {
		int addTime = SHORT_TIME_INTERVAL_LIT;
		int remainTime = getRemainTime(timer);

		if (timer.mEnable && timer.mOnOff != isOn) {
			if (remainTime >= SHORT_TIME_DICOMP_CALCULATE_END) {
				addTime = 0;
			} else if (remainTime > SHORT_TIME_DICOMP_TOP) {
				// For example 7 h 30 (27000 s) is above 25200, so 1800 is added and the total
				// lands exactly on 8 h.
				addTime = SHORT_TIME_DICOMP_END - remainTime;
			} else if (remainTime >= SHORT_TIME_DICOMP_CENTER) {
				addTime = SHORT_TIME_INTERVAL_LARG;
			}
		}
		
		return addTime;
	}
	
	private int getRemainTime(@NonNull ClibShortcutPower timer) {
		int remainTime = timer.mRemainTime;
		if (timer.mTime != 0) {
			// Subtracts the time elapsed since mTime, e.g. 1800 stored at T reads 1200 at T+600,
			// clamped at 0; a zero mTime uses the stored value as is.
			remainTime = timer.mRemainTime + timer.mTime - SysUtils.Time.getLocalTime();
		} 
		
		return remainTime <= 0 ? 0 : remainTime;
	}
	
	private boolean isAnimRunning() {
		return mValueAnim != null && mValueAnim.isRunning();
	}
	
	private void stopAnim() {
		if (mValueAnim != null) {
			mValueAnim.cancel();
		}
	}
	
	private void startAnim(int start, int end) {
		if (mValueAnim == null) {
			mValueAnim = new ValueAnimator();
			mValueAnim.setDuration(ADD_TIMER_ANIM_DURATION);
			mValueAnim.setInterpolator(new DecelerateInterpolator());
			mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					invokeCallBack(mActionPower, value);
				}
			});
		}
		
		// Cancelling first lets a new range replace a running one on the single reused animator.
		mValueAnim.cancel();
		mValueAnim.setIntValues(start, end);
		mValueAnim.start();
	}
	
	private void invokeCallBack(boolean isOn, int remainTime) {
		if (mUiCallBack != null) {
			mUiCallBack.updateShortcutTimerUi(isOn, remainTime);
		}
	}

	@Override
	public void timeCallBack(int time) {
		mLastRefreshRemainTime--;
		if (mLastRefreshRemainTime < 0) mLastRefreshRemainTime = 0;
		// While the step animation runs it owns the displayed value, so ticks only decrement the
		// countdown.
		if (!isAnimRunning()) {
			invokeCallBack(mActionPower, mLastRefreshRemainTime);
		}
	}
	
	public static String buildTimeString(int time) {
        // For example 3725 gives 5 s and 62 min, so "01:02:05"; the "00" pattern pads to two
        // digits but does not cap hours.
        int second = time % 60;
        time /= 60;
        int hour = time /60;
        int min = time % 60;
        return df.format(hour) + ":" + df.format(min) + ":" + df.format(second);
	}
}
