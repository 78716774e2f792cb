/*
 * Extends the generic timer with a lamp state to apply when it fires. LedeLightTimerInfo hands
 * these timers out with the wc-support flag already set and calls checkTimerStatLight before every
 * submit. It calls compatWcMode only on the device's own native path. setType and setTimerStat
 * keep mTimerStat and the timer type consistent. getColor and isOpen fall back to the base timer
 * when no lamp state is attached.
 */
package com.galmevo.ledelight.data;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.timer.data.ClibTimer;

/** 包含此块数据的设备：灯带，灯具，智能灯支持定时 */
public class ClibLedeLightTimer extends ClibTimer {
	public static String[] memberSequence() {
        String[] values = {
			"mId",
			"mEnable",
			"mType",
			"mHour",
			"mMin",
			"mWeek",
			"mDuration",
			"mTimerStat",
        };
        return values;
    }
	/** 灯带，灯具，智能灯，定时：定时颜色（开灯定时有效） */
	public LedeLightStat			mTimerStat;
	/** 当前是否支持wc模式 */
	private boolean supportWc;

	/** 定时的颜色亮度 */
	public int getTimerLight() {
		// The result is never below 1: a null state and a 0 brightness both yield 1.
		int light = mTimerStat != null ? (mTimerStat.isWcMode() ? mTimerStat.getColdL() : mTimerStat.getColorL()) : 0;
		return Math.max(light, 1);
	}

	/**
	 * 获取颜色
	 *
	 * @return
	 */
	@Override
	public int getColor() {
		if (mTimerStat != null && mTimerStat.isOnoff()) {
			if (mTimerStat.isWcMode()) {
				// Warm-white swatch: red and green stay fixed at 255 and blue scales with mCold,
				// so mCold 50 gives blue (int) 127.5 = 127, and 100 gives pure white.
				return supportWc ? Color.rgb(0xff, 0xff, (int) (mTimerStat.getCold() * 1f / 100 * 0xff)) : Color.WHITE;
			} else {
				return mTimerStat.getColor();
			}
		} else {
			return super.getColor();
		}
	}

	public LedeLightStat getTimerStat() {
		return this.mTimerStat;
	}

	/**
	 * 检查并修改定时中颜色属性
	 * <p>
	 * 1、开灯定时的冷暖亮度和颜色亮度限制在1~100<br/>
	 * 2、关灯定时的模式取灯当前的模式<br/>
	 * </p>
	 */
	void checkTimerStatLight(int handle) {
		// Clamps each brightness into 1..100, so 0 becomes 1 and 150 becomes 100. An off-timer
		// instead takes the mode ID from the device's current state. It does so only when the
		// handle resolves to a LedeLightDev with a non-null state.
		if (mTimerStat != null) {
			if (mTimerStat.isOnoff()) {
				mTimerStat.setColdL(Math.max(mTimerStat.getColdL(), 1));
				mTimerStat.setColdL(Math.min(mTimerStat.getColdL(), 100));
				mTimerStat.setColorL(Math.max(mTimerStat.getColorL(), 1));
				mTimerStat.setColorL(Math.min(mTimerStat.getColorL(), 100));
			} else {
					BaseDev dev = UiShareData.sApiFactory.getDev(handle);
					if (dev instanceof LedeLightDev){
						ClibLedeLight ledeLight = ((LedeLightDev) dev).getLedeLight();
						if (ledeLight != null) {
							if (ledeLight.getStat() != null) {
								mTimerStat.setModeId(ledeLight.getStat().getModeId());
							}
						}
					}
			}
		}
	}

	/**
	 * 统一wc模式：支持wc时，将wc模式的定时动作统一设置为ACTION_WARN
	 * <p>
	 * 只适用于原生定时提交
	 * </p>
	 */
	void compatWcMode() {
		if (isSupportWc() && mTimerStat != null && mTimerStat.isWcMode()) {
			mTimerStat.setAction(LedeL5Stat.ACTION_WARN);
		}
	}

	public void setOnOff(boolean onOff) {
		if (mTimerStat != null) {
			mTimerStat.setOnoff(onOff);
			// Period timers keep their type. For the others, the type follows the flag: 1 when
			// turning on, 2 when turning off.
			if (!isPeriod()) {
				mType = onOff ? (short) 1 : (short) 2;
			}
		}
	}

	public void setTimerStat(@NonNull LedeLightStat stat) {
		mTimerStat = stat;
		setOnOff(mTimerStat.isOnoff());
	}

	public void setSupportWc(boolean supportWc) {
		this.supportWc = supportWc;
	}

	public boolean isSupportWc() {
		return supportWc;
	}
	/**	是否是开*/
	@Override
	public boolean isOpen() {
		if (mTimerStat != null) {
			return mTimerStat.isOnoff();
		}else{
			return super.isOpen();
		}
	}

	@Override
	public ClibLedeLightTimer clone() throws CloneNotSupportedException {
		ClibLedeLightTimer clone = (ClibLedeLightTimer) super.clone();
		clone.mTimerStat = mTimerStat == null ? null : mTimerStat.clone();
		return clone;
	}

	@Override
	public void setType(short type) {
		super.setType(type);
		// Creates a state only if none exists, so a state set earlier survives a later setType.
		// The new state is on exactly when mType is 1 after super.setType.
		if (mTimerStat == null) {
			mTimerStat = new LedeLightStat();
			mTimerStat.mOnoff = mType == 1;
		}
	}
}
