/*
 * Carries a batch of Mcb history items, with fields named in order by memberSequence;
 * takeDevHisItems exposes the items and clone deep-copies them.
 */
package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 * 历史记录信息
 */
public class ClibMcbHisRecdInfo extends BaseHisRecdInfo<ClibMcbHisRecdItem> {

    /** 	返回当前index记录的反馈 */
    public ClibMcbHisRecdItem[] mItems = null;

    public static String[] memberSequence() {
        return new String[]{
                "mCurrentIndex"
                , "mMaxCount"
                , "mIndex"
                , "mItems"
        };
    }

    @Override public ClibMcbHisRecdItem[] takeDevHisItems() {
        // A null mItems yields a new empty array, so callers can loop without a null check;
        // otherwise the array itself is returned.
        if (mItems != null) {
            return mItems;
        }
        return new ClibMcbHisRecdItem[0];
    }

    @Override
    public ClibMcbHisRecdInfo clone() throws CloneNotSupportedException {
        ClibMcbHisRecdInfo infoNew = (ClibMcbHisRecdInfo)super.clone();
        if (mItems != null) {
            int count = mItems.length;
            infoNew.mItems = mItems.clone();
            for (int i = 0; i < count; i++) {
                // Cloning each item keeps the copy independent of the original's item objects;
                // each element must be non-null.
                infoNew.mItems[i] = mItems[i].clone();
            }
        }
        return infoNew;
    }
}
