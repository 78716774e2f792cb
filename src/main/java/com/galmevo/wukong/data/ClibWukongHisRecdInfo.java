/*
 * Holds the history items on top of BaseHisRecdInfo and hands them to the base class through
 * takeDevHisItems(); clone() copies the item array and each item.
 */
package com.galmevo.wukong.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 * <p>旺空-桔子历史记录信息</p>
 */
public class ClibWukongHisRecdInfo extends BaseHisRecdInfo<ClibWukongHisRecdItem> {

    /**
     * 历史记录条目列表
     */
    public ClibWukongHisRecdItem[] mItems = null;

    public static String[] memberSequence() {
        // The first three names are fields inherited from the base class.
        return new String[]{"mCurrentIndex", "mMaxCount", "mIndex", "mItems"};
    }

    @Override
    public ClibWukongHisRecdItem[] takeDevHisItems() {
        // A null array becomes an empty one, so callers can loop without a null check; a non-null
        // array is returned itself, not a copy.
        return mItems != null ? mItems : new ClibWukongHisRecdItem[0];
    }

    @Override
    public ClibWukongHisRecdInfo clone() throws CloneNotSupportedException {
        ClibWukongHisRecdInfo newObj = (ClibWukongHisRecdInfo) super.clone();
        if (mItems != null) {
            newObj.mItems = mItems.clone();
            for (int i=0; i<mItems.length; ++i)
                newObj.mItems[i] = mItems[i].clone();
        }
        return newObj;
    }
}
