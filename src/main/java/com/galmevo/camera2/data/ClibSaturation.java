/*
 * Holds four picture adjustment values (brightness, contrast, saturation and gain) with their
 * names listed in order. The shallow clone copies all four, since they are plain ints.
 */
package com.galmevo.camera2.data;

public class ClibSaturation implements Cloneable {
	public int mBrightnessValue;	/** 亮度 */
	public int mContrastValue;		/** 对比度 */
	public int mSaturationValue;	/** 饱和度 */
	public int mGainValue;			/** 增益 */
	
	public static String[] memberSequence() {
		return new String[] {
				"mBrightnessValue", "mContrastValue", "mSaturationValue", "mGainValue",
		};
	}
	
	public int getBrightnessValue() {
		return mBrightnessValue;
	}
	
	public int getContrastValue() {
		return mContrastValue;
	}
	
	public int getSaturationValue() {
		return mSaturationValue;
	}

	public int getGainValue() {
		return mGainValue;
	}

	@Override
	public ClibSaturation clone() throws CloneNotSupportedException {
		return (ClibSaturation) super.clone();
	}
}
