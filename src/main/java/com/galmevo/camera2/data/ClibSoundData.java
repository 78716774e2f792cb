/*
 * Carries a block of sound data with its channel count, bits per sample and sample rate, and lists
 * those field names in order. clone is shallow, so the copy shares the same mDatas array with the
 * original.
 */
package com.galmevo.camera2.data;

public class ClibSoundData implements Cloneable {
	public byte[] mDatas;			/** 声音data */
	public byte mChannels;			/** 声音通道 */
	public byte mBits;				/** 采样位数 */
	public short mSamples;			/** 采样频率 */
	
	public static String[] memberSequence() {
		return new String[] {
				"mDatas", "mChannels", "mBits", "mSamples",
		};
	}

	public byte[] getDatas() {
		return mDatas;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through here.
	 */
	public void setDatas(byte[] datas) {
		this.mDatas = datas;
	}

	public byte getChannels() {
		return mChannels;
	}

	public byte getBits() {
		return mBits;
	}

	public short getSamples() {
		return mSamples;
	}

	public void setChannels(byte channels) {
		this.mChannels = channels;
	}

	public void setBits(byte bits) {
		this.mBits = bits;
	}
	
	public void setSamples(short samples) {
		this.mSamples = samples;
	}
	
	@Override
	public ClibSoundData clone() throws CloneNotSupportedException {
		return (ClibSoundData) super.clone();
	}
}
