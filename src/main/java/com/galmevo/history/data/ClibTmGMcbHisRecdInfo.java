package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 * Typed records of a protocol V2 sub-device, as returned for one item type.
 */
public class ClibTmGMcbHisRecdInfo extends BaseHisRecdInfo<ClibTmGHisRecdItem> {
    public ClibTmGHisRecdItem[] mItems;

    public static String[] memberSequence() {
        return new String[]{
                "mCurrentIndex",
                "mMaxCount",
                "mIndex",
                "mItems",
        };
    }

    /**
     * Never null; no items give an empty array.
     */
    @Override
    public ClibTmGHisRecdItem[] takeDevHisItems() {
        return mItems != null ? mItems : new ClibTmGHisRecdItem[0];
    }

    @Override
    public ClibTmGMcbHisRecdInfo clone() throws CloneNotSupportedException {
        ClibTmGMcbHisRecdInfo info = (ClibTmGMcbHisRecdInfo) super.clone();
        if (mItems != null) {
            info.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                info.mItems[i] = mItems[i] == null ? null : mItems[i].clone();
            }
        }
        return info;
    }
}
