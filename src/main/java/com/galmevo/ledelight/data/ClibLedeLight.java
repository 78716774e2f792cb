/*
 * Holds a lamp's current state block: the live LedeLightStat, the power-on setting and the support
 * flags read from the device. Readers go through null-tolerant helpers, which fall back to 0 or
 * false when mStat is missing. clone copies both nested stat objects, so a clone can be edited
 * without touching the source.
 */
package com.galmevo.ledelight.data;

import com.galmevo.wukit.tools.system.SysUtils;

/** 包含此块数据的设备：灯带，灯具，智能灯 */
public class ClibLedeLight implements Cloneable {
	/** RGB三色模式读取状态 */
	public static final int			SF_READ_MODE_RGB = -7274593;
	/** 照明模式读取状态 */
	public static final int			SF_READ_MODE_LIGHT = 100;

	/** 当前灯的状态 */
	public LedeLightStat			mStat = null;
	/** 上电状态 */
	public LedeLightOnStat			mOnStat = null;
	/** 当前设备是否支持此属性 */
	public boolean					mSupportValid;
	/** 当前是否支持wc模式：mSupportFlag的第0位和第1位全为1时，wc才有效 */
	public byte						mSupportFlag = 0;
	/** 当前是否支持开关延时 */
	public boolean					mSupportDelayOnOff;
	/** 开关延时 */
	public byte						mOnOffDelay;

	/** 延迟开关-关闭 */
	public static final int			POWER_DELAY_VALUE_OFF = 0x00;
	/** 延迟开关-低档位 */
	public static final int			POWER_DELAY_VALUE_LOW = 0x08;
	/** 延迟开关-中档位 */
	public static final int			POWER_DELAY_VALUE_MID = 0x0C;
	/** 延迟开关-高档位 */
	public static final int			POWER_DELAY_VALUE_HIGH = 0x14;

	/**
	 * Field names in a fixed order, each matching a declared field of this class as written, so a
	 * renamed field needs its entry updated here.
	 */
	public static String[] memberSequence() {
        String[] values = {
				"mStat",
				"mOnStat",
				"mSupportValid",
				"mSupportFlag",
				"mSupportDelayOnOff",
				"mOnOffDelay",
		};
        return values;
    }

	public LedeLightStat getStat() {
		return mStat;
	}

	public LedeLightOnStat getOnStat() {
		return mOnStat;
	}

	public boolean isSupportDelayOnOff() {
		return mSupportDelayOnOff;
	}

	public byte getOnOffDelay() {
		return mOnOffDelay;
	}

	/**
	 * All three conditions must hold: with mSupportValid true, a flag of 3 passes, while 1 or 2
	 * fails.
	 */
	public boolean isSupportWc() {
		return mSupportValid
				&& SysUtils.Format.checkBinaryBit(mSupportFlag, 0)
				&& SysUtils.Format.checkBinaryBit(mSupportFlag, 1);
	}

	/**
	 * 获取当前颜色的亮度
	 * @return
	 */
	public int getColorLight() {
		// Picks the brightness that matches the current mode: cold brightness in wc mode (action 1
		// or 2), colour brightness otherwise, and 0 when there is no state.
		int light = 0;
		if (mStat != null) {
			if (mStat.isWcMode()) {
				light = mStat.getColdL();
			} else {
				light = mStat.getColorL();
			}
		}
		return light;
	}

	/**
	 * 获取当前灯是否为开
	 * @return
	 */
	public boolean isPowerOn() {
		if (mStat != null) {
			return mStat.isOnoff();
		}
		return false;
	}

	@Override
	public ClibLedeLight clone() throws CloneNotSupportedException {
		// super.clone alone would leave both nested stats shared with the source, so each one is
		// replaced by its own clone.
		ClibLedeLight clone = (ClibLedeLight) super.clone();
		clone.mStat = mStat == null ? null : mStat.clone();
		clone.mOnStat = mOnStat == null ? null : mOnStat.clone();
		return clone;
	}
}
