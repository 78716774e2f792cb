/*
 * Wraps the array of device fault items and hands out a deep copy through clone.
 */
package com.galmevo.alarm.data;

import android.support.annotation.NonNull;

/**
 * Device faults reported for push: the newest first.
 */
public class ClibDevErrInfo implements Cloneable {
    public ClibDevErrItem[] mPushErrItems;

    public static String[] memberSequence() {
        return new String[]{"mPushErrItems"};
    }

    @NonNull
    @Override
    public ClibDevErrInfo clone() throws CloneNotSupportedException {
        ClibDevErrInfo obj = (ClibDevErrInfo) super.clone();
        if (mPushErrItems != null) {
            // Array clone copies only references, so each non-null item is cloned in place
            // afterward and null slots stay null.
            obj.mPushErrItems = mPushErrItems.clone();
            for (int i = 0; i < mPushErrItems.length; i++) {
                obj.mPushErrItems[i] = mPushErrItems[i] == null ? null : mPushErrItems[i].clone();
            }
        }
        return obj;
    }
}
