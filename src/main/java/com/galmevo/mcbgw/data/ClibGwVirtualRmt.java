/*
 * Holds one virtual remote's state: a validity flag, an id, an enable flag, a group count and a
 * last pairing time for each group, with a clone that copies the pairing-time array.
 */
package com.galmevo.mcbgw.data;

public class ClibGwVirtualRmt implements Cloneable {
    public boolean mIsValid;
    /** 虚拟遥控器ID */
    public int mRemoteId;
    /** 虚拟遥控器使能 */
    public boolean mEnable;
    /*组配对最后时间*/
    public int[] mGroupLastPairTime;
    /** 遥控器按键组数 */
    public byte mGroupCnt;
    /**
     * 获取成员顺序
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        // The order listed here puts mGroupCnt before mGroupLastPairTime, which differs from the
        // order of the field declarations.
        return new String[] { "mIsValid" , "mRemoteId" , "mEnable" , "mGroupCnt" , "mGroupLastPairTime" };
    }
    /**
     * 是否存在配对对码
     * @return true 存在，false 不存在
     */
    public boolean hasMatchCode(int index) {
       // An index outside the array, a null array or a zero time all give false; with times {0,
       // 120}, index 1 gives true, while index 0 or 2 gives false.
       if (mGroupLastPairTime != null
                && index >= 0 && index < mGroupLastPairTime.length
                && mGroupLastPairTime[index] != 0) {
            return true;
       } else {
           return false;
       }

    }

    public boolean isValid() {
        return mIsValid;
    }

    public int getRemoteId() {
        return mRemoteId;
    }


    public boolean isEnable() {
        return mEnable;
    }


    @Override
    protected ClibGwVirtualRmt clone() throws CloneNotSupportedException {
        // The clone gets its own copy of mGroupLastPairTime.
        ClibGwVirtualRmt rmt = (ClibGwVirtualRmt) super.clone();
        if (mGroupLastPairTime != null) {
            rmt.mGroupLastPairTime = mGroupLastPairTime.clone();
        }
        return rmt;
    }
}
