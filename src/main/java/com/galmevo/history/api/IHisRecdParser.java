package com.galmevo.history.api;

import com.galmevo.history.data.HisRecordLvItemData;

/**
 * Turns a device's history records into texts and list rows.
 */
public interface IHisRecdParser<T extends BaseHisRecdItem> {
    /**
     * @return one line describing the record (history overview)
     */
    String parseHisItemDesc(T item);

    int getBgColor(T item);

    /**
     * @return the row of the record in the device's history list
     */
    HisRecordLvItemData parseHisItemLv(T item);

    /**
     * @return the record to show (possibly corrected), null to leave it out
     */
    T checkHisItem(T item);
}
