/*
 * Holds one camera's handle and its record, flip, PTZ and PIR support flags, with their names in
 * field order. clone is shallow, which fully copies these primitive fields.
 */
package com.galmevo.camera2.data;

public class ClibCamera implements Cloneable {
	public int mCameraHandle;		/** 对应的句柄 */
	public boolean mSupportRecord;	/** 支持录制功能 */
	public boolean mSupportFlip;	/** 是否支持翻转 */
	public boolean mSupportPtz;		/** 云台支持 */
	public boolean mSupportPir;		/** 是否支持 PIR 灵敏度 */
	
	public static String[] memberSequence() {
		return new String[] {
				"mCameraHandle", "mSupportRecord", "mSupportFlip",
				"mSupportPtz", "mSupportPir"
		};
	}
	
	public int getCameraHandle() {
		return mCameraHandle;
	}
	
	public boolean isSupportRecord() {
		return mSupportRecord;
	}
	
	public boolean isSupportFlip() {
		return mSupportFlip;
	}
	
	public boolean isSupportPtz() {
		return mSupportPtz;
	}
	
	@Override
	protected ClibCamera clone() throws CloneNotSupportedException {
		return (ClibCamera) super.clone();
	}
}
