/*
 * Container for history records whose items come from mItems. takeDevHisItems gives an empty array
 * rather than null, and clone deep-copies each item.
 */
package com.galmevo.wuneng.data;

import com.galmevo.history.api.BaseHisRecdInfo;

public class ClibWunengHisRecdInfo extends BaseHisRecdInfo<ClibWunengHisRecdItem> {
    public ClibWunengHisRecdItem[] mItems = null;

    public static String[] memberSequence() {
        return new String[]{"mCurrentIndex", "mMaxCount", "mIndex", "mItems"};
    }

    @Override
    public ClibWunengHisRecdItem[] takeDevHisItems() {
        // Returns the live array rather than a copy, so a caller that changes its elements changes
        // this object.
        return mItems != null ? mItems : new ClibWunengHisRecdItem[0];
    }

    @Override
    protected ClibWunengHisRecdInfo clone() throws CloneNotSupportedException {
        ClibWunengHisRecdInfo info = (ClibWunengHisRecdInfo) super.clone();
        if (mItems != null) {
            info.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                // Entries must be non-null, because each one is cloned in turn so that the copy
                // shares no item with the original.
                info.mItems[i] = mItems[i].clone();
            }
        }
        return info;
    }
}
