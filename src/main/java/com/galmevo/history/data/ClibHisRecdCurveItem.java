/*
 * Holds one curve summary entry whose fields are named in order by memberSequence; isValid and
 * isQueryFromServer derive state from mValid, mMaxCount and the low bit of mFlag.
 */
package com.galmevo.history.data;

public class ClibHisRecdCurveItem implements Cloneable {

    /** 类型 */
    /* required */ public int mType;
    /** 数据是否有效 */
    /* required */ public boolean mValid;
    /** 数据属性 */
    /* required */ public byte mFlag;
    /** 最大条数 */
    /* required */ public short mMaxCount;
    /** 当前index */
    /* required */ public int mCurrentIndex;

    public static String[] memberSequence() {
        return new String[]{
                "mType"
                , "mValid"
                , "mFlag"
                , "mMaxCount"
                , "mCurrentIndex"
        };
    }

    public boolean isValid() {
        // Both must hold: mValid true with mMaxCount 0 or negative is invalid.
        return mValid && mMaxCount > 0;
    }

    public boolean isQueryFromServer() {
        // Tests only bit 0 of mFlag, so 0x03 gives true and 0x02 gives false; any flag gives false
        // when mValid is false.
        return mValid && ((mFlag & 0x01) == 0x01);
    }

    @Override protected ClibHisRecdCurveItem clone() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is primitive.
        return (ClibHisRecdCurveItem)super.clone();
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("ClibHisRecdCurveItem{");
        sb.append("mType=").append(mType);
        sb.append(", mValid=").append(mValid);
        sb.append(", mFlag=").append(mFlag);
        sb.append(", mMaxCount=").append(mMaxCount);
        sb.append(", mCurrentIndex=").append(mCurrentIndex);
        sb.append('}');
        return sb.toString();
    }
}
