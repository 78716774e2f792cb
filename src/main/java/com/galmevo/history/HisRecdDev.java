package com.galmevo.history;

import android.content.Context;

import com.galmevo.history.api.BaseHisRecdItem;

/**
 * A device that keeps history records (the History tab lists these).
 */
public interface HisRecdDev<T extends BaseHisRecdItem> {
    boolean isSupportHisRecd();

    /**
     * Opens the device's history page.
     *
     * @param item the record tapped in the overview, null if none
     */
    boolean gotoHisRecdPage(Context context, T item);
}
