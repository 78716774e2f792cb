/*
 * Carries a batch of linkage history items; memberSequence lists the three inherited base fields
 * before mItems, and takeDevHisItems hands the items to callers.
 */
package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

public class ClibLnkgHisRecdInfo extends BaseHisRecdInfo<ClibLnkgHisRecdItem> {


    /** 返回当前index记录的link trigger */
    public ClibLnkgHisRecdItem[] mItems;

    public static String[] memberSequence() {
        return new String[]{
                "mCurrentIndex"
                , "mMaxCount"
                , "mIndex"
                , "mItems"
        };
    }

    @Override public ClibLnkgHisRecdItem[] takeDevHisItems() {
        // Never returns null: a null mItems gives a new empty array, otherwise the same array is
        // returned, not a copy.
        return mItems == null ? new ClibLnkgHisRecdItem[0] : mItems;
    }

    @Override protected ClibLnkgHisRecdInfo clone() throws CloneNotSupportedException {
        ClibLnkgHisRecdInfo infoNew = (ClibLnkgHisRecdInfo)super.clone();
        if (mItems != null) {
            int count = mItems.length;
            infoNew.mItems = mItems.clone();
            for (int i = 0; i < count; i++) {
                // Items are cloned one by one so the copy shares no item objects with the
                // original; every element must be non-null.
                infoNew.mItems[i] = mItems[i].clone();
            }
        }
        return infoNew;
    }
}
