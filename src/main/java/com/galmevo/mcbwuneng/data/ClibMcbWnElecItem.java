/*
 * Holds one usage entry, made of a timestamp and an amount. It can check whether it is valid and
 * sorts newest first.
 */
package com.galmevo.mcbwuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibMcbWnElecItem implements Cloneable, Comparable<ClibMcbWnElecItem> {
    public static String[] memberSequence() {
        return new String[]{
                "mTimestamp",
                /** 时间，各用电项对应的时间戳 */
                "mEle"
                /** 用电量 */
        };
    }

    /** 时间，各用电项对应的时间戳 */
    public int mTimestamp;
    /** 用电量 */
    public int mEle;

    public static final float ELE_POWER_UNIT = 1000f;// 用电单位
    /**
     * -1 marks a missing usage value.
     */
    private static final int ELE_INVALID = -1;// 表示无效的值

    public int getEle() {
        return mEle;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public boolean isValid() {
        // An entry needs a non-negative usage and a positive timestamp. For example, mEle 0 with
        // mTimestamp 1 is valid, while mEle -1 or mTimestamp 0 is not.
        return mEle != ELE_INVALID && mEle >= 0 && mTimestamp > 0;
    }

    @Override
    public String toString() {
        return "ClibMcbWnElecItem{" +
                "mTimestamp=" + SysUtils.Time.getDefaultTime(mTimestamp) +
                ", mEle=" + mEle +
                '}';
    }

    @Override
    public int compareTo(@NonNull ClibMcbWnElecItem another) {
        // Sorts by descending timestamp. For example, this=100 and another=200 gives 100, which is
        // positive, so this entry sorts after the newer one.
        return another.mTimestamp - this.mTimestamp;
    }

    @Override
    protected ClibMcbWnElecItem clone() throws CloneNotSupportedException {
        return (ClibMcbWnElecItem) super.clone();
    }
}
