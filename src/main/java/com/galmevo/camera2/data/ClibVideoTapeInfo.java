/*
 * Describes one recorded segment as a begin time and a duration, both ints, with their names in
 * order. The shallow clone copies both values.
 */
package com.galmevo.camera2.data;

public class ClibVideoTapeInfo implements Cloneable {
	public int mBeginTime;
	public int mDuration;
	
	public static String[] memberSequence() {
		return new String[] {"mBeginTime", "mDuration", };
	}
	
	public int getBeginTime() {
		return mBeginTime;
	}

	public int getDuration() {
		return mDuration;
	}

	/** 设置开始时间 */
	public void setBeginTime(int beginTime) {
		this.mBeginTime = beginTime;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}
	
	@Override
	protected ClibVideoTapeInfo clone() throws CloneNotSupportedException {
		return (ClibVideoTapeInfo) super.clone();
	}
}
