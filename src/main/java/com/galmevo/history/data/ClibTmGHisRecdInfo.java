package com.galmevo.history.data;

import com.galmevo.history.api.BaseHisRecdInfo;

/**
 * Summary of a device's typed history: one curve item per item type, with its newest index.
 * The items themselves are fetched separately, so it carries none.
 */
public class ClibTmGHisRecdInfo extends BaseHisRecdInfo<ClibTmGHisRecdItem> {
    public ClibHisRecdCurveItem[] mCurveItems;

    public static String[] memberSequence() {
        return new String[]{
                "mCurrentIndex",
                "mMaxCount",
                "mIndex",
                "mCurveItems",
        };
    }

    @Override
    public ClibTmGHisRecdItem[] takeDevHisItems() {
        return new ClibTmGHisRecdItem[0];
    }

    @Override
    public ClibTmGHisRecdInfo clone() throws CloneNotSupportedException {
        ClibTmGHisRecdInfo info = (ClibTmGHisRecdInfo) super.clone();
        if (mCurveItems != null) {
            info.mCurveItems = mCurveItems.clone();
            for (int i = 0; i < mCurveItems.length; i++) {
                info.mCurveItems[i] = mCurveItems[i] == null ? null : mCurveItems[i].clone();
            }
        }
        return info;
    }
}
