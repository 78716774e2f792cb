/*
 * Holds the state of a video session: whether it is set up, codec, audio and talk support,
 * recording state, and the pan-tilt position and limit on each axis. memberSequence names all
 * twelve fields in order, and the getters and setters read and write them directly. clone is
 * shallow, which copies every field because all of them are primitives.
 */
package com.galmevo.camera2.data;

/**
 * 视频信息
 */
public class ClibVideoInfo implements Cloneable {
	public boolean mHasEstablish;			/** 视频是否建立 */
	public boolean mHasPtz;					/** 是否有云台 */
	public boolean mIsH264;					/**  是否是 h264 编码 */
	public boolean mSupportAudio;			/** 是否支持音频 */
	public boolean mSupportSpeek;			/** 支持说话功能 */
	public boolean mRecordEnable;			/** 是否录制中 */
	/**
	 * Stored as a byte and widened to int by getRecordStatus; the REC_STA_* codes 0 to 4 all fit
	 * in a byte.
	 */
	public byte mRecordStatus;				/** 录制状态, 参看 REC_STA_* */
	public boolean mSupportRollPos;			/** 支持信息回报功能 */
	/**
	 * Each position and its maximum have separate setters, and nothing here keeps a position
	 * within its maximum.
	 */
	public short mDegreeLr;					/** 当前水平位置 */
	public short mDegreeMaxLr; 				/** 最大水平位置 */
	public short mDegreeUd;					/** 当前垂直位置 */
	public short mDegreeMaxUd;				/** 最大垂直位置 */
	
	public static String[] memberSequence() {
		return new String[] {
				"mHasEstablish", "mHasPtz", "mIsH264",  "mSupportAudio",
				"mSupportSpeek", "mRecordEnable", "mRecordStatus", "mSupportRollPos",
				"mDegreeLr", "mDegreeMaxLr", "mDegreeUd", "mDegreeMaxUd"
		};
	}
	
	public static final int REC_STA_INIT = 0;				// 初始化中
	public static final int REC_STA_ERROR1 = 1;				// 错误状态
	public static final int REC_STA_ERROR2 = 2;
	public static final int REC_STA_READY = 3;				// 初始化完成
	public static final int REC_STA_RUN = 4;				// 录制中

	
	/**
	 * Roll direction codes from 0 to 4, which no method in this class stores or checks.
	 */
	public static final int PTZ_ROLL_STOP = 0;				//停止
	public static final int PTZ_ROLL_LEFT = 1;				//左
	public static final int PTZ_ROLL_RIGHT = 2;				//右
	public static final int PTZ_ROLL_UP = 3;				//上
	public static final int PTZ_ROLL_DOWN = 4;				//下
	
	public boolean hasEstablish() {
		return mHasEstablish;
	}
	
	public boolean isH264() {
		return mIsH264;
	}
	
	public boolean isSupportAudio() {
		return mSupportAudio;
	}
	
	public boolean isSupportSpeek() {
		return mSupportSpeek;
	}

	public boolean getRecordEnable() {
		return mRecordEnable;
	}

	public int getRecordStatus() {
		return mRecordStatus;
	}

	public boolean isSupportRollPos() {
		return mSupportRollPos;
	}

	public short getDegreeLr() {
		return mDegreeLr;
	}

	public short getDegreeMaxLr() {
		return mDegreeMaxLr;
	}

	public short getDegreeUd() {
		return mDegreeUd;
	}

	public short getDegreeMaxUd() {
		return mDegreeMaxUd;
	}
	
	public void setRecordEnable(boolean recordEnable) {
		this.mRecordEnable = recordEnable;
	}

	public void setRecordStatus(byte recordStatus) {
		this.mRecordStatus = recordStatus;
	}

	public void setSupportRollPos(boolean supportRollPos) {
		this.mSupportRollPos = supportRollPos;
	}

	public void setDegreeLr(short degreeLr) {
		this.mDegreeLr = degreeLr;
	}

	public void setDegreeMaxLr(short degreeMaxLr) {
		this.mDegreeMaxLr = degreeMaxLr;
	}

	public void setDegreeUd(short degreeUd) {
		this.mDegreeUd = degreeUd;
	}

	public void setmDegreeMaxUd(short degreeMaxUd) {
		this.mDegreeMaxUd = degreeMaxUd;
	}
	
	@Override
	public ClibVideoInfo clone() throws CloneNotSupportedException {
		return (ClibVideoInfo) super.clone();
	}
}
