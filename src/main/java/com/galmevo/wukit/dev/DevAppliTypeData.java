/*
 * Records two boolean values for one device, together with its type, master serial and own serial,
 * in one BitSet. Bits 0 and 1 hold the values, and bits 16 and 17 mark whether each value has been
 * set. Devices write it through the public setters. Package code reads it back, and isValid tells
 * whether either value was ever set.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;

import java.util.BitSet;

/**
 * 一个类用于表示在一个设备类型内缓存数据
 */
public final class DevAppliTypeData {
	private static final int DEF_BITSET_LENGTH = 32;
	private static final int DEF_DATA_IDX = 0;
	private static final int DEF_EXTRA_DATA_IDX = 1;
	private static final int DE_BITSET_MASK_OFFSET = 16;

	private DevAppliType mType;
	private long mMasterSn;
	private long mSn;
	private BitSet mData;

	public DevAppliTypeData(@NonNull DevAppliType type, long masterSn, long sn) {
		mType = type;
		mMasterSn = masterSn;
		mSn = sn;
		// 32 is only an initial size hint. The highest bit used is 17.
		mData = new BitSet(DEF_BITSET_LENGTH);
	}

	public void setData(boolean value) {
		setBitData(DEF_DATA_IDX, value);
	}

	public void setExtraData(boolean value) {
		setBitData(DEF_EXTRA_DATA_IDX, value);
	}

	private void setBitData(int index, boolean value) {
		mData.set(index, value);
		// The mask bit separates a stored false from a value never set. For example,
		// setExtraData(false) leaves bit 1 clear but sets bit 17, so isExtraDataValid becomes
		// true.
		mData.set(index + DE_BITSET_MASK_OFFSET, true);
	}

	boolean getData() {
		return mData.get(DEF_DATA_IDX);
	}

	boolean getExtraData() {
		return mData.get(DEF_EXTRA_DATA_IDX);
	}

	boolean isValid() {
		return isDefDataValid() || isExtraDataValid();
	}

	boolean isDefDataValid() {
		return isValidData(DEF_DATA_IDX);
	}

	boolean isExtraDataValid() {
		return isValidData(DEF_EXTRA_DATA_IDX);
	}

	private boolean isValidData(int index) {
		return mData.get(index + DE_BITSET_MASK_OFFSET);
	}

	BitSet getBitData() {
		// Returns the live BitSet, so changes through it alter this object.
		return mData;
	}

	long getSn() {
		return mSn;
	}

	long getMasterSn() {
		return mMasterSn;
	}

	DevAppliType getType() {
		return mType;
	}
}
