/*
 * Full lamp state used for live status, power-on configuration and timers. Every field is
 * primitive, so the inherited shallow clone gives an independent copy.
 */
package com.galmevo.ledelight.data;

/** 灯带，灯具，智能灯状态，在L5状态数据上增加开关、颜色亮度和模式 */
public class LedeLightStat extends LedeL5Stat {
	/**
	 * Lists inherited and own fields interleaved in a sequence that differs from LedeL5Stat's
	 * list. Changing a shared field can therefore need edits to both lists.
	 */
	public static String[] memberSequence() {
        String[] values = {
				"mOnoff",
				"mColorR",
				"mColorG",
				"mColorB",
				"mColorL",
				"mCold",
				"mColdL",
				"mModeId",
				"mAction",
        };
        return values;
    }
	/** 开灯或关灯 */
	public boolean					mOnoff;
	/** 颜色亮度 */
	public int						mColorL = 0;
	/** 选中的模式ID */
	public int						mModeId = 0;

	public boolean isOnoff() {
		return mOnoff;
	}

	public void setOnoff(boolean onoff) {
		mOnoff = onoff;
	}

	public int getColorL() {
		return mColorL;
	}

	public void setColorL(int colorL) {
		mColorL = colorL;
	}

	public int getModeId() {
		return mModeId;
	}

	public void setModeId(int modeId) {
		mModeId = modeId;
	}

	@Override
	public LedeLightStat clone() throws CloneNotSupportedException {
		return (LedeLightStat) super.clone();
	}
}
