/*
 * Wraps the array of curve summary items; clone makes a deep copy so the copy's items can change
 * without touching the original.
 */
package com.galmevo.history.data;

@Deprecated
public class ClibHisRecdCurveSummary implements Cloneable {

    /** 曲线的总结信息 */
    /*required*/ public ClibHisRecdCurveItem[] mItems;

    public static String[] memberSequence() {
        return new String[]{
                "mItems"
        };
    }

    public boolean existSummaryItems() {
        return mItems != null && mItems.length > 0;
    }

    @Override public ClibHisRecdCurveSummary clone() throws CloneNotSupportedException {
        ClibHisRecdCurveSummary infoNew = (ClibHisRecdCurveSummary)super.clone();
        if (mItems != null) {
            int count = mItems.length;
            infoNew.mItems = mItems.clone();
            // Each element must be non-null, as each is cloned in turn.
            for (int i = 0; i < count; i++) {
                infoNew.mItems[i] = mItems[i].clone();
            }
        }
        return infoNew;
    }

}
