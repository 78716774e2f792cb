/*
 * Holds one cached record as a validity flag plus a raw byte payload; clone gives the copy its own
 * payload array.
 */
package com.galmevo.commonaircon.data;

public class ClibCmac24HourRecord implements Cloneable{
    public boolean mIsValid;
    public byte[] mData;

    public static String[] memberSequence() {
        return new String[]{"mIsValid", "mData"};
    }

    public ClibCmac24HourRecord() {}

    /** 获取数据是否有效 */
    public boolean isValid() {
        return mIsValid;
    }
    /** 获取是否有有效的缓存数据 */
    public boolean hasValidData() {
        // Needs the flag set and at least one byte, so a valid flag with an empty array still
        // gives false.
        return mIsValid && mData != null && mData.length > 0;
    }
    /** 获取缓存数据 */
    public byte[] getData() {
        return mData;
    }

    @Override
    public ClibCmac24HourRecord clone() throws CloneNotSupportedException {
        ClibCmac24HourRecord copy = (ClibCmac24HourRecord) super.clone();
        copy.mData = null == mData ? null : mData.clone();
        return copy;
    }

}
