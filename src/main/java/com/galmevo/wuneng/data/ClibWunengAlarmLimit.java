/*
 * Holds alarm thresholds as pairs of an enable flag and a limit for maximum and minimum power,
 * voltage, humidity and temperature, with a getter and setter for each field of a pair. Power and
 * voltage limits are shorts, while humidity and temperature limits are bytes. memberSequence names
 * sixteen fields in pair order. The two mUiTemp int fields are not in that list and have no
 * accessors here. clone is a shallow copy, which is enough because every field is a primitive.
 */
package com.galmevo.wuneng.data;

public class ClibWunengAlarmLimit implements Cloneable {
	public boolean mPowerMaxEnable;
	/**
	 * A short holds -32768 to 32767, so a caller narrowing an int wraps silently: for example,
	 * (short) 40000 becomes -25536.
	 */
	public short mPowerMaxValue;

	public boolean mPowerMinEnable;
	public short mPowerMinValue;

	public boolean mVoltMaxEnable;
	public short mVoltMaxValue;

	public boolean mVoltMinEnable;
	public short mVoltMinValue;

	public boolean mHumiMaxEnable;
	/**
	 * A byte holds -128 to 127, so a value above 127 wraps when cast: for example, (byte) 200 is
	 * stored as -56.
	 */
	public byte mHumiMaxValue;

	public boolean mHumiMinEnable;
	public byte mHumiMinValue;

	public boolean mTempMaxEnable;
	public byte mTempMaxValue;
	/**
	 * This int is kept apart from the byte mTempMaxValue, and nothing in this class keeps the two
	 * in step.
	 */
	public int mUiTempMaxValue;

	public boolean mTempMinEnable;
	public byte mTempMinValue;
	/**
	 * Like mUiTempMaxValue, this field is independent of mTempMinValue and is left out of
	 * memberSequence.
	 */
	public int mUiTempMinValue;

	public ClibWunengAlarmLimit() {
	}

	public static String[] memberSequence() {
		return new String[]{
				"mPowerMaxEnable", "mPowerMaxValue", "mPowerMinEnable", "mPowerMinValue",
				"mVoltMaxEnable", "mVoltMaxValue", "mVoltMinEnable", "mVoltMinValue",
				"mHumiMaxEnable", "mHumiMaxValue", "mHumiMinEnable", "mHumiMinValue",
				"mTempMaxEnable", "mTempMaxValue", "mTempMinEnable", "mTempMinValue"
		};
	}

	public boolean isPowerMaxEnable() {
		return mPowerMaxEnable;
	}

	public void setPowerMaxEnable(boolean enable) {
		mPowerMaxEnable = enable;
	}

	public short getPowerMaxValue() {
		return mPowerMaxValue;
	}

	public void setPowerMaxValue(short value) {
		mPowerMaxValue = value;
	}

	public boolean isPowerMinEnable() {
		return mPowerMinEnable;
	}

	public void setPowerMinEnable(boolean enable) {
		mPowerMinEnable = enable;
	}

	public short getPowerMinValue() {
		return mPowerMinValue;
	}

	public void setPowerMinValue(short value) {
		mPowerMinValue = value;
	}

	public boolean isVoltMaxEnable() {
		return mVoltMaxEnable;
	}

	public void setVoltMaxEnable(boolean enable) {
		mVoltMaxEnable = enable;
	}

	public short getVoltMaxValue() {
		return mVoltMaxValue;
	}

	public void setVoltMaxValue(short value) {
		mVoltMaxValue = value;
	}

	public boolean isVoltMinEnable() {
		return mVoltMinEnable;
	}

	public void setVoltMinEnable(boolean enable) {
		mVoltMinEnable = enable;
	}

	public short getVoltMinValue() {
		return mVoltMinValue;
	}

	public void setVoltMinValue(short value) {
		mVoltMinValue = value;
	}

	public boolean isHumiMaxEnable() {
		return mHumiMaxEnable;
	}

	public void setHumiMaxEnable(boolean enable) {
		mHumiMaxEnable = enable;
	}

	public byte getHumiMaxValue() {
		return mHumiMaxValue;
	}

	public void setHumiMaxValue(byte value) {
		mHumiMaxValue = value;
	}

	public boolean isHumiMinEnable() {
		return mHumiMinEnable;
	}

	public void setHumiMinEnable(boolean enable) {
		mHumiMinEnable = enable;
	}

	public byte getHumiMinValue() {
		return mHumiMinValue;
	}

	public void setHumiMinValue(byte value) {
		mHumiMinValue = value;
	}

	public boolean isTempMaxEnable() {
		return mTempMaxEnable;
	}

	public void setTempMaxEnable(boolean enable) {
		mTempMaxEnable = enable;
	}

	public byte getTempMaxValue() { return mTempMaxValue; }

	public void setTempMaxValue(byte value) {
		mTempMaxValue = value;
	}

	public boolean isTempMinEnable() {
		return mTempMinEnable;
	}

	public void setTempMinEnable(boolean enable) {
		mTempMinEnable = enable;
	}

	public byte getTempMinValue() {
		return mTempMinValue;
	}

	public void setTempMinValue(byte value) {
		mTempMinValue = value;
	}
	@Override
	protected ClibWunengAlarmLimit clone() throws CloneNotSupportedException {
		// A shallow copy is enough here, because every field is a primitive.
		return (ClibWunengAlarmLimit) super.clone();
	}
}
