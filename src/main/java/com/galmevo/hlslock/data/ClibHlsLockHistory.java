/*
 * Holds one unlock-history record copied from native data, turning its minute count into Unix
 * seconds and flagging user IDs past the limit as belonging to cleared users; equals and hashCode
 * both use all three fields.
 */
package com.galmevo.hlslock.data;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

/**
 *  <p/>
 *  智能门锁-历史项<br/>
 *  该类封装原生C结构体struct clib_hlslock_history_data
 */
public class ClibHlsLockHistory implements Cloneable{
    private static final int TIME_START = 1451577600;// 历史项开始时间（2016/01/01 00:00:00 UTC+8）
    private static final short MAX_USER_ID = 1000;// 超过该值的用户ID视为无效

    // 重要！顺序要求与定义一致，
    // 原生C数据结构：struct clib_hlslock_history_data
    /*
     * 键锁用户ID
     * - 如果该值 > MAX_USER_ID，表示该用户原有数据已被清空，无法找到用户名；
     */
    public short mId;

    /*
     * 用户键类型
     */
    public byte mKeyType;

    /*
     * 开锁时间，自 TIME_START 起的分钟数
     */
    public int mTime;


    public static String[] memberSequence(){
        return new String[]{"mId","mKeyType","mTime"};
    }

    public int getUtcTime(){
        // Minutes since TIME_START become seconds: mTime 1 gives 1451577600 + 60 = 1451577660.
        int seconds = mTime * 60 + TIME_START;
        // A negative mTime, e.g. -5, gives 1451577300, which is clamped up to TIME_START.
        if(seconds < TIME_START){
            return TIME_START;
        }
        return seconds;
    }

    public short getId() {
        return mId;
    }

    public boolean isUserInValid(){
        // Strict comparison: ID 1000 still counts as valid, 1001 does not.
        return mId > MAX_USER_ID;
    }

    public byte getKeyType() {
        return mKeyType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClibHlsLockHistory that = (ClibHlsLockHistory) o;

        if (mId != that.mId) return false;
        if (mKeyType != that.mKeyType) return false;
        return mTime == that.mTime;

    }

    @Override
    public int hashCode() {
        // Objects.hash only exists from API 19; below that Arrays.hashCode over the same boxed
        // values gives the same result.
        if(Build.VERSION.SDK_INT < 19){
            return Arrays.hashCode(new Object[]{mId, mKeyType, mTime});
        } else {
            return Objects.hash(mId, mKeyType, mTime);
        }
    }

    @Override
    protected ClibHlsLockHistory clone() throws CloneNotSupportedException {
        return (ClibHlsLockHistory) super.clone();
    }
}
