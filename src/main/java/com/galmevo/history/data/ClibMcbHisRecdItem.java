/*
 * Describes one stored history record of table t_mcb_his_recd: a type code, its value, an extended
 * type and value pair, and an optional byte payload kept in column c_curve. equals and hashCode
 * build on the base record's versions, and ClibTmGHisRecdItem extends this class.
 */
package com.galmevo.history.data;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Table;
import com.galmevo.history.api.BaseHisRecdItem;

import java.util.Arrays;

/**
 * 历史记录信息
 */
@Table(name = "t_mcb_his_recd")
public class ClibMcbHisRecdItem extends BaseHisRecdItem {

    /**
     * Byte encodings for boolean record values.
     */
    public static final byte VALUE_FALSE = 0;
    public static final byte VALUE_TRUE = 1;

    /** 历史记录门磁开关类型 */
    public static final byte TYPE_DOOR_ONOFF = 0;
    /** 历史记录强制报警 */
    public static final byte TYPE_FORCE_DOOR = 1;
    /** 历史记录类型-锁定强制报警 */
    public static final byte TYPE_FORCE_LOCK = 2;
    /** 历史记录类型-电量低报警 */
    public static final byte TYPE_LOW_POWER = 3;
    /** 历史记录锁定开关类型 */
    public static final byte TYPE_LOCK_ONOFF = 4;

    /** 对于不同类型的设备,表示报警、开关、解锁等状态 */
    public int mType;
    /** value的值 */
    public int mValue = 0;
    /** 扩展属性 */
    public int mExType = 0;
    /** 扩展属性的值 */
    public int mExValue  = 0;
    /** 历史记录补充信息 */
    /*required*/ @Column(column = "c_curve")
    public byte[] mCurve;

    /**
     * Lists the four base fields first, then this class's fields with mCurve last;
     * ClibTmGHisRecdItem inserts its two fields before mCurve.
     */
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
                , "mCurve"
        };
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClibMcbHisRecdItem)) {
            return false;
        }
        // Base fields are compared first through super.equals, then the four ints, then mCurve by
        // content, where two null arrays count as equal.
        if (!super.equals(o)) {
            return false;
        }

        ClibMcbHisRecdItem that = (ClibMcbHisRecdItem)o;

        if (mType != that.mType) {
            return false;
        }
        if (mValue != that.mValue) {
            return false;
        }
        if (mExType != that.mExType) {
            return false;
        }
        if (mExValue != that.mExValue) {
            return false;
        }
        return Arrays.equals(mCurve, that.mCurve);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mType;
        result = 31 * result + mValue;
        result = 31 * result + mExType;
        result = 31 * result + mExValue;
        // Arrays.hashCode hashes mCurve by content, matching the Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(mCurve);
        return result;
    }

    @Override
    protected ClibMcbHisRecdItem clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the mCurve array with the original.
        return (ClibMcbHisRecdItem)super.clone();
    }
}
