/*
 * Plain record of adjustment flags and room-temperature adjustment settings, read through getters;
 * every field is a primitive, so the inherited field-by-field clone already yields an independent
 * copy.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空-调整属性 </p>
 */
public class ClibWukongAdjust implements Cloneable {

    public boolean mIsSupportStatAdjust;         // 是否参与状态调整
    public boolean mIsOnoffSameCode;
    public boolean mIsWindModeSameCode;
    public boolean mIsWindOpposite;              // 风向是否反向

    public boolean mIsSupportRoomTempAdjust;     // 是否支持室温调整（厂家内部使用）
    /**
     * Max, min and value are stored as given; nothing here checks that the value lies between min
     * and max.
     */
    public short mRoomTempAdjustMax;
    public short mRoomTempAdjustMin;
    public short mRoomTempAdjustValue;

    /**
     * Names follow declaration order, the five booleans first and then the three shorts.
     */
    public static String[] memberSequence() {
        return new String[]{"mIsSupportStatAdjust", "mIsOnoffSameCode", "mIsWindModeSameCode", "mIsWindOpposite",
                "mIsSupportRoomTempAdjust", "mRoomTempAdjustMax", "mRoomTempAdjustMin", "mRoomTempAdjustValue"};
    }

    /**
     * 是否参与状态调整
     * @return 如果返回值为true, 表示参于状态调整
     */
    public boolean isSupportStatAdjust() {
        return mIsSupportStatAdjust;
    }

    /**
     * @return is same code
     */
    public boolean isOnoffSameCode() {
        return mIsOnoffSameCode;
    }

    /**
     * @return is same code
     */
    public boolean isWindModeSameCode() {
        return mIsWindModeSameCode;
    }

    /**
     * 风向是否反向
     * @return 如果返回值为true, 表示风向反向
     */
    public boolean isWindOpposite() {
        return mIsWindOpposite;
    }

    /**
     * 是否支持室温调整（厂家内部使用）
     * @return 如果返回值为true, 表示支持室温调整
     */
    public boolean isSupportRoomTempAdjust() {
        return mIsSupportRoomTempAdjust;
    }

    /**
     * 获取室温调整上限
     * @return 返回室温调整上限
     */
    public short getRoomTempAdjustMax() {
        return mRoomTempAdjustMax;
    }

    /**
     * 获取室温调整下限
     * @return 返回室温调整下限
     */
    public short getRoomTempAdjustMin() {
        return mRoomTempAdjustMin;
    }

    /**
     * 获取室温调整当前值
     * @return 返回室温调整当前值
     */
    public short getRoomTempAdjustValue() {
        return mRoomTempAdjustValue;
    }

    /**
     * Overridden as public with a covariant return type, so callers outside the package can copy
     * it without a cast.
     */
    @Override
    public ClibWukongAdjust clone() throws CloneNotSupportedException {
        return (ClibWukongAdjust) super.clone();
    }
}
