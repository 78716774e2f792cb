/*
 * Base for a single history record whose annotated fields map to database columns through the
 * xutils Column and Id annotations, while a transient extra object carries marks that live only in
 * memory. Equality and hashCode use mSn, mTimeStamp and mValid, but ordering uses mIndex and then
 * mTimeStamp. Two items can therefore be equal yet sort apart, or tie in order yet be unequal.
 * CommLnkgHisRecdUIImpl depends on this equals, through List.contains, to skip items it already
 * holds.
 */
package com.galmevo.history.api;

import android.support.annotation.NonNull;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Transient;

import java.io.Serializable;

/**
 * 历史记录项基类
 *
 */
public abstract class BaseHisRecdItem implements Serializable, Comparable<BaseHisRecdItem>, Cloneable {

    /**用于标识当前历史是否来自于历史设置*/
    public static final int EXTRA_UI_OBJ_HIS_SET = 1;

    @Column(column = COL_NAME_VALID)
    public boolean mValid;
    @Column(column = COL_NAME_SN)
    public long mSn = 0;
    /**
     * Primary key column; the column annotations can name the COL_NAME_ constants declared further
     * down because they are compile-time constants.
     */
    @Id(column = COL_NAME_ID)
    public int _id = 0;
    /**扩展属性对象，多用于内存中的一些处理*/
    @Transient
    private Object mExtraObj;
    @Column(column = COL_NAME_INDEX)
    public int mIndex = 0;

    //设备返回的 mTimeStamp 的单位是秒，因此，用 int类型 表示就可以了，不要变成 long
    @Column(column = COL_NAME_TIMESTAMP)
    public int mTimeStamp = 0;

    /**
     * Any object may be stored, but only an Integer equal to EXTRA_UI_OBJ_HIS_SET makes
     * isFromHistorySet return true.
     */
    public void setExtraObj(Object extraObj) {
        mExtraObj = extraObj;
    }

    public void clearExtraObj() {
        mExtraObj = null;
    }

    public boolean isFromHistorySet() {
        // The instanceof check guards the unboxing cast, so null or any other type yields false.
        if(mExtraObj instanceof Integer){
            return (int) mExtraObj == EXTRA_UI_OBJ_HIS_SET;
        }
        return false;
    }

    public static final String COL_NAME_ID = "c_id";
    public static final String COL_NAME_SN = "c_sn";
    public static final String COL_NAME_CURVE = "c_curve";
    public static final String COL_NAME_INDEX = "c_index";
    public static final String COL_NAME_TYPE = "c_type";
    public static final String COL_NAME_GLOBAL_INDEX = "c_global_index";
    public static final String COL_NAME_TIMESTAMP = "c_time";
    public static final String COL_NAME_VALID = "c_valid";

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Requires the exact same class, so items of different subclasses are never equal even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) { return false; }

        BaseHisRecdItem that = (BaseHisRecdItem) o;

        // mIndex and _id take no part, so items with equal mSn, mTimeStamp and mValid count as
        // equal whatever their index or row id.
        if (mSn != that.mSn) { return false; }
        if (mTimeStamp != that.mTimeStamp) { return false; }
        return mValid == that.mValid;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit mSn into an int by XOR of its two halves, then mixes in the same fields
        // equals compares, which keeps hashCode consistent with equals.
        int result = (int) (mSn ^ (mSn >>> 32));
        result = 31 * result + mTimeStamp;
        result = 31 * result + (mValid? 1 : 0);
        return result;
    }

    @Override
    public int compareTo(@NonNull BaseHisRecdItem item) {
        // Plain subtraction sorts ascending by index: index 5 against 3 gives 2, so 5 sorts after
        // 3.
        int result = mIndex - item.mIndex;
        if(result == 0){
            //索引一样的话，通过时间再比较一次
            result = mTimeStamp - item.mTimeStamp;
        }
        return result;
    }

    /**
     * Shallow copy, so mExtraObj is shared with the clone.
     */
    @Override
    protected BaseHisRecdItem clone() throws CloneNotSupportedException {
        return (BaseHisRecdItem) super.clone();
    }
}
