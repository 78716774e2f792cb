/*
 * Extends the base device info with current power, voltage and current readings, plus thresholds
 * for load power and for current, each with an enable flag. memberSequence repeats the parent's
 * seven names first and then adds the seven fields declared here.
 */
package com.galmevo.wuneng.data;

public class WunengF1PdxInfo extends WunengInfo {
	public int mCurrentMilPower;
	public int mCurrentMilVoltage;
	public int mCurrentMilCurrent;
	// 负载功率阈值启用标识
	public boolean mLoadThresholdEnable;
	// 负载功率阈值
	public int mLoadThreshold;
	// 负载电流阈值启用标识
	public boolean mCurrentThresholdEnable;
	// 负载电流阈值
	public int mCurrentThreshold;

	public WunengF1PdxInfo() {
	}

	public static String[] memberSequence() {
		return new String[] {
				"mDigest", "mCommonInfo", "mEplug", "mTimerInfo",
				"mElecricInfo", "mIsSupportHisRecd", "mErrInfo",
				"mCurrentMilPower", "mCurrentMilVoltage", "mCurrentMilCurrent",
				"mLoadThresholdEnable", "mLoadThreshold",
				"mCurrentThresholdEnable", "mCurrentThreshold"
		};
	}

	public boolean isLoadThresholdEnable() {
		return mLoadThresholdEnable;
	}

	public int getLoadThreshold() {
		return mLoadThreshold;
	}

	public boolean isCurrentThresholdEnable() {
		return mCurrentThresholdEnable;
	}

	public int getCurrentThreshold() {
		return mCurrentThreshold;
	}

	@Override
	public WunengF1PdxInfo clone() {
		// The parent clone already deep-copies its object fields, and the fields added here are
		// all primitives, so nothing more is copied. The result is null if the parent clone fails.
		return (WunengF1PdxInfo) super.clone();
	}
}
