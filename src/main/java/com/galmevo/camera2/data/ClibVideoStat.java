/*
 * Holds stream settings and statistics for a camera: a quality code or custom bitrate flag,
 * resolution, frame rate, bitrate, client count, transport and roll speed, plus a nested
 * ClibSaturation. memberSequence names all ten fields in order, with the nested object last. clone
 * also copies the saturation object, so the copy and original never share it.
 */
package com.galmevo.camera2.data;

public class ClibVideoStat implements Cloneable {
	public boolean mIsCustomQuality;	/** 是否只用了码率属性 */
	public int mQuality;				/** 分辨率 */
	public int mWidth;					/** 分辨率宽 */
	public int mHeight;					/** 分辨率高 */
	public int mFps;					/** 帧率 */
	public int mBitRate;				/** 码率 */
	public int mClientCount;			/** 连接数 */
	public boolean mIsTcp;				/** 传输协议是否为 tcp */
	public int mRollSpeed;				/** 旋转速率 */
	public ClibSaturation mSaturation;	/** 饱和度 */

	public static String[] memberSequence() {
		return new String[] {
				"mIsCustomQuality", "mQuality", "mWidth", "mHeight",
				"mFps", "mBitRate", "mClientCount", "mIsTcp",
				"mRollSpeed", "mSaturation"
		};
	}
	
	/**
	 * PIR levels and IR states are byte constants, and no field of this class holds them.
	 */
	public static final byte PIR_LEVEL_CLOSE = 0;							// 红外等级 -> 关闭
	public static final byte PIR_LEVEL_LOW = 1;								// 红外等级 -> 低
	public static final byte PIR_LEVEL_NORMAL = 2;							// 红外等级 -> 中
	public static final byte PIR_LEVEL_HIGHT = 3;							// 红外等级 -> 高

	public static final byte IR_STA_CLOSE = 0;								// 红外感应 -> 关
	public static final byte IR_STA_OPEN = 1;								// 红外感应 -> 开
	public static final byte IR_STA_AUTO = 2;								// 红外感应 -> 自动

	
	/**
	 * Quality codes 0 to 3, declared as int unlike the byte constants above.
	 */
	public static final int QUALITY_SMART = 0;			// 视频质量 -> 智能
	public static final int QUALITY_SMOOTH = 1;			// 视频质量 -> 流畅
	public static final int QUALITY_CLEAR = 2;			// 视频质量 -> 高清
	public static final int QUALITY_720P = 3;			// 视频质量 -> 720p
	
	public boolean isCustomQuality() {
		return mIsCustomQuality;
	}

	public int getQuality() {
		return mQuality;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
	
	public int getFps() {
		return mFps;
	}

	public int getBitRate() {
		return mBitRate;
	}

	public int getClientCount() {
		return mClientCount;
	}

	public boolean isTcp() {
		return mIsTcp;
	}
	
	public int getRollSpeed() {
		return mRollSpeed;
	}
	
	public ClibSaturation getSaturation() {
		return mSaturation;
	}
	
	@Override
	public ClibVideoStat clone() throws CloneNotSupportedException {
		ClibVideoStat info = (ClibVideoStat) super.clone();
		// A null saturation stays null in the copy; otherwise ClibSaturation.clone gives a
		// separate object with the same four values.
		info.mSaturation = mSaturation == null ? null : mSaturation.clone();
		return info;
	}

}
