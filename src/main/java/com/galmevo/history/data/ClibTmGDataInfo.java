/*
 * Holds the items JNI fills for TmG data in TmGMcbHisRecdUiImpl; existTmGData reports whether any
 * items exist, and clone copies them deeply.
 */
package com.galmevo.history.data;

@Deprecated
public class ClibTmGDataInfo implements Cloneable {

    /** 当前还需要重传的条目 */
    /*required*/ public ClibTmGDataItem[] mItems;

    public static String[] memberSequence() {
        return new String[]{
                "mItems"
        };
    }

    public boolean existTmGData() {
        // False for both a null and an empty array.
        return mItems != null && mItems.length > 0;
    }

    @Override protected ClibTmGDataInfo clone() throws CloneNotSupportedException {
        ClibTmGDataInfo infoNew = (ClibTmGDataInfo)super.clone();
        if (mItems != null) {
            int count = mItems.length;
            infoNew.mItems = mItems.clone();
            for (int i = 0; i < count; i++) {
                // Each element must be non-null.
                infoNew.mItems[i] = mItems[i].clone();
            }
        }
        return infoNew;
    }
}
