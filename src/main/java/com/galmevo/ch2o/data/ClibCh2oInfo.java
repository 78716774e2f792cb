/*
 * Holds formaldehyde detector data under the field names in memberSequence, with a clone that
 * copies the status and each history item instead of sharing them.
 */
package com.galmevo.ch2o.data;

/**
 * 甲醛检测仪自身的数据: 当前状态与历史平均浓度
 */
public class ClibCh2oInfo implements Cloneable {
    /** 当前状态 */
    public ClibCh2oStat mStat;
    /** 历史平均浓度, 按时间先后 */
    public ClibCh2oHisItem[] mItems;

    public static String[] memberSequence() {
        return new String[]{"mStat", "mItems"};
    }

    @Override
    public ClibCh2oInfo clone() throws CloneNotSupportedException {
        ClibCh2oInfo info = (ClibCh2oInfo) super.clone();
        info.mStat = mStat == null ? null : mStat.clone();
        if (mItems != null) {
            // A new array with cloned entries keeps the copy's history separate; null entries stay
            // null.
            info.mItems = new ClibCh2oHisItem[mItems.length];
            for (int i = 0; i < mItems.length; i++) {
                info.mItems[i] = mItems[i] == null ? null : mItems[i].clone();
            }
        }
        return info;
    }
}
