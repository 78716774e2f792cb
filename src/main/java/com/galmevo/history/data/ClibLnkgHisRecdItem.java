/*
 * Stores one linkage history record in table t_his_recd_lnkg: a rule id, test and timer flags, and
 * the serial lists of the triggers and executors involved.
 */
package com.galmevo.history.data;

import com.ixnezo.xutils.annotation.Table;
import com.galmevo.history.api.BaseHisRecdItem;

@Table(name = "t_his_recd_lnkg")
public class ClibLnkgHisRecdItem extends BaseHisRecdItem {

    /** 触发转发规则编号 */
    public int mRuleId;
    /** 是否为测试转发 */
    public boolean mIsTest;
    /** 是否为定时转发 */
    public boolean mIsTimer;

    /** 转发时的各触发器列表 */
    /*required*/ public long[] mTriggerSns;
    /** 转发时的各执行器列表 */
    /*required*/ public long[] mExecutorSns;

    public static String[] memberSequence() {
        return new String[]{
                "mSn"
                , "mIndex"
                , "mTimeStamp"
                , "mValid"
                , "mRuleId"
                , "mIsTest"
                , "mIsTimer"
                , "mTriggerSns"
                , "mExecutorSns"
        };
    }

    /**
     * Equality covers mSn, mIndex, mTimeStamp, mRuleId, mIsTest and mIsTimer only; mValid and the
     * two serial arrays are ignored.
     */
    @Override public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ClibLnkgHisRecdItem))
            return false;

        ClibLnkgHisRecdItem that = (ClibLnkgHisRecdItem)o;

        if (mSn != that.mSn)
            return false;
        if (mIndex != that.mIndex)
            return false;
        if (mTimeStamp != that.mTimeStamp)
            return false;
        if (mRuleId != that.mRuleId)
            return false;
        if (mIsTest != that.mIsTest)
            return false;
        return mIsTimer == that.mIsTimer;
    }

    @Override public int hashCode() {
        // Folds the 64-bit mSn into an int by XOR of its halves, then mixes in the same fields
        // equals compares, keeping the two consistent.
        int result = (int)(mSn ^ (mSn >>> 32));
        result = 31 * result + mIndex;
        result = 31 * result + mTimeStamp;
        result = 31 * result + mRuleId;
        result = 31 * result + (mIsTest ? 1 : 0);
        result = 31 * result + (mIsTimer ? 1 : 0);
        return result;
    }

    @Override protected ClibLnkgHisRecdItem clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the mTriggerSns and mExecutorSns arrays with the
        // original.
        return (ClibLnkgHisRecdItem)super.clone();
    }
}
