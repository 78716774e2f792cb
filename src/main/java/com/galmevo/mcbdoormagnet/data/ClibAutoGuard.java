/*
 * Holds one automatic guard schedule: an enable flag, start and end hours, and a type byte meant
 * to carry one of the two constants below.
 */
package com.galmevo.mcbdoormagnet.data;

public class ClibAutoGuard implements Cloneable{
	/** 设置布防 */
	public static final int TYPE_GUARD_ON = 1;
	/** 取消布防 */
	public static final int TYPE_GUARD_OFF = 2;

	public boolean mEnable;
	public byte mStartHour;
	public byte mEndHour;
	/**
	 * The constants are ints, so storing one here needs a cast, for example (byte) TYPE_GUARD_ON.
	 */
	public byte mType;

	/**
	 * These are the declared field names in declaration order, so renaming or reordering a field
	 * must be mirrored here.
	 */
	public static String[] memberSequence() {
		return new String[] {"mEnable", "mStartHour", "mEndHour", "mType"};}

	public boolean isEnable() {
		return this.mEnable;
	}

	public void setEnable(boolean mEnable) {
		this.mEnable = mEnable;
	}

	public byte getStartHour() {
		return this.mStartHour;
	}

	public void setStartHour(byte mStartHour) {
		this.mStartHour = mStartHour;
	}

	public byte getEndHour() {
		return this.mEndHour;
	}

	public void setEndHour(byte mEndHour) {
		this.mEndHour = mEndHour;
	}

	public byte getType() {
		return this.mType;
	}

	public void setType(byte mType) {
		this.mType = mType;
	}

	/**
	 * A shallow copy is enough because every field is a primitive.
	 */
	@Override
	protected ClibAutoGuard clone() throws CloneNotSupportedException {
		return (ClibAutoGuard) super.clone();
	}
}
