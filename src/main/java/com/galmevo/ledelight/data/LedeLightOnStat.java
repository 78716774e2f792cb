/*
 * Describes what a lamp does when power returns. mType picks on, custom or off, and mValid and
 * mEnable carry the device's flags. mConfigStat holds the custom state, and clone deep-copies it
 * so the copy's custom state can be edited independently.
 */
package com.galmevo.ledelight.data;

/** 包含此块数据的设备：灯带，灯具，智能灯 */
public class LedeLightOnStat implements Cloneable {
	/** 上电：开 */
	public static final byte		TYPE_ON_STAT_ON = 1;
	/** 上电：自定义 */
	public static final byte		TYPE_ON_STAT_SET = 2;
	/** 上电：关 */
	public static final byte		TYPE_ON_STAT_OFF = 3;

	/**
	 * Entries match the declared field names as written, in the order listed.
	 */
	public static String[] memberSequence() {
        String[] values = {
				"mValid",
				"mType",
				"mEnable",
				"mConfigStat",
        };
        return values;
    }

	public boolean					mValid = false;
	// 参见TYPE_ON_STAT_xxx，有效值1 - 3
	public byte						mType = 0;
	public boolean					mEnable = false;
	// 上电自定义状态参数
	public LedeLightStat			mConfigStat = null;

	public boolean isValid() {
		return mValid;
	}

	public byte getType() {
		return mType;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public void setType(byte type) {
		this.mType = type;
	}

	public LedeLightStat getConfigStat() {
		return mConfigStat;
	}

	@Override
	public LedeLightOnStat clone() throws CloneNotSupportedException {
		LedeLightOnStat clone = (LedeLightOnStat) super.clone();
		clone.mConfigStat = mConfigStat == null ? null : mConfigStat.clone();
		return clone;
	}
}
