/*
 * Extends the Mcb record with a history type and a global index, stored in table t_tmg_his_recd.
 * It decodes the 4-byte mCurve payload into temperature, humidity or a raw 16-bit value. The copy
 * constructor lifts a plain Mcb record into this type, and equals, hashCode and clone build on the
 * parent's versions.
 */
package com.galmevo.history.data;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Table;

@Table(name = "t_tmg_his_recd")
public class ClibTmGHisRecdItem extends ClibMcbHisRecdItem {

    /** 历史记录类型 */
    @Column(column = "c_type")
    public int mHisRecdType;
    /** 全局唯一 */
    @Column(column = "c_global_index")
    public long mGlobalIndex = 0;

    public ClibTmGHisRecdItem() {
    }

    /**
     * Copies every parent field, sharing the mCurve array, sets mHisRecdType to 0 and seeds
     * mGlobalIndex from mIndex.
     */
    public ClibTmGHisRecdItem(ClibMcbHisRecdItem item) {
        mSn = item.mSn;
        mIndex = item.mIndex;
        mTimeStamp = item.mTimeStamp;
        mValid = item.mValid;

        mType = item.mType;
        mValue = item.mValue;

        mExType = item.mExType;
        mExValue = item.mExValue;
        mCurve = item.mCurve;

        mHisRecdType = 0;
        mGlobalIndex = item.mIndex;
    }

    public static String[] memberSequence() {
        return new String[]{
                "mSn"
                , "mIndex"
                , "mTimeStamp"
                , "mValid"
                , "mType"
                , "mValue"
                , "mExType"
                , "mExValue"
                , "mHisRecdType"
                , "mGlobalIndex"
                , "mCurve"
        };
    }

    /**
     * Only a 4-byte payload is decoded, else 0. The 12-bit value is all of byte 0 placed above the
     * high nibble of byte 1: {0x0F, 0xA0, ...} gives 240 + 10 = 250, read as 25.0. Masking with
     * 0xff keeps a byte such as 0xA0 from sign-extending to a negative value.
     */
    public float getCurveTemp() {
        // temp  = （mCurve[0]<<4 | mCurve[1] >> 4 ）/10;
        if (mCurve != null && 4 == mCurve.length) {
            return (0 | (mCurve[0] & 0xff) << 4 | (mCurve[1] & 0xff) >> 4) / 10f;
        }

        return 0;
    }

    /**
     * Takes the low nibble of byte 1 placed above byte 2: bytes 0xA2 and 0x58 give 512 + 88 = 600,
     * read as 60.0. The 12-bit maximum 4095 would give 409.5, so results are capped at 100.
     */
    public float getCurveHumidity() {
        // mCurve[1]&0x0f <<8 | mCurve[2] ）/10;

        if (mCurve != null && 4 == mCurve.length) {
            float humidity = (0 | ((mCurve[1] & 0xff & 0x0f) << 8) | (mCurve[2] & 0xff)) / 10f;
            return 100f < humidity ? 100f : humidity;
        }

        return 0;
    }

    /**
     * Reads bytes 0 and 1 as one unsigned 16-bit value without scaling, so {0x01, 0x2C, ...} gives
     * 300; other lengths give 0.
     */
    public float getCurveData() {
        // (mCurve[0] <<8 | mCurve[1] ）;

        if (mCurve != null && 4 == mCurve.length) {
            return 0 | ((mCurve[0] & 0xff) << 8) | (mCurve[1] & 0xff);
        }

        return 0;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClibTmGHisRecdItem)) {
            return false;
        }
        // Parent fields, including mCurve contents, must match before the two fields added here
        // are compared.
        if (!super.equals(o)) {
            return false;
        }

        ClibTmGHisRecdItem that = (ClibTmGHisRecdItem)o;

        if (mHisRecdType != that.mHisRecdType) {
            return false;
        }
        return mGlobalIndex == that.mGlobalIndex;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mHisRecdType;
        // Folds the 64-bit mGlobalIndex into an int by XOR of its halves.
        result = 31 * result + (int)(mGlobalIndex ^ (mGlobalIndex >>> 32));
        return result;
    }

    @Override public String toString() {
        // Lists only the identifying fields; values and mCurve are left out.
        final StringBuilder sb = new StringBuilder("ClibTmGHisRecdItem{");
        sb.append("mHisRecdType=").append(mHisRecdType);
        sb.append(", mGlobalIndex=").append(mGlobalIndex);
        sb.append(", mSn=").append(mSn);
        sb.append(", mIndex=").append(mIndex);
        sb.append(", mValid=").append(mValid);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ClibTmGHisRecdItem clone() throws CloneNotSupportedException {
        // Shallow copy; mCurve is shared with the original.
        return (ClibTmGHisRecdItem)super.clone();
    }
}
