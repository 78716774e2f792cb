/*
 * Snapshot of a door magnet's reported state. Only the guard flag has a setter, but all fields are
 * public.
 */
package com.galmevo.mcbdoormagnet.data;

public class ClibDoorMagnet implements Cloneable{
	/** 状态是否合法 true：合法 */
	public boolean mStatValid;
	/** 电池电量 % */
	public byte mBattery;
	/** 门是：true-开， false-关 */
	public boolean mDoorOpen;
	/** 电量不足 */
	public boolean mBatteryWarn;
	/** 防拆告警 */
	public boolean mBreakDoor;
	/** 布防 */
	public boolean mIsGuard;

	/**
	 * Field names in declaration order; keep them matched when the fields change.
	 */
	public static String[] memberSequence() {
		return new String[] {"mStatValid", "mBattery", "mDoorOpen", "mBatteryWarn", "mBreakDoor", "mIsGuard"};}

	public boolean isStatValid() {
		return this.mStatValid;
	}

	/**
	 * The field is a signed byte, so reading a value as a percentage needs no conversion for 0 to
	 * 100.
	 */
	public byte getBattery() {
		return this.mBattery;
	}

	public boolean isDoorOpen() {
		return this.mDoorOpen;
	}

	public boolean isBatteryWarn() {
		return this.mBatteryWarn;
	}

	public boolean isBreakDoor() {
		return this.mBreakDoor;
	}

	public boolean isGuard() {
		return this.mIsGuard;
	}

	public void setGuard(boolean mIsGuard) {
		this.mIsGuard = mIsGuard;
	}

	/**
	 * All fields are primitives, so super.clone yields a fully independent copy.
	 */
	@Override
	protected ClibDoorMagnet clone() throws CloneNotSupportedException {
		return (ClibDoorMagnet) super.clone();
	}
}
