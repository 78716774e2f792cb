package com.galmevo.history.api;

/**
 * The history info filled by the device library.
 */
public interface IHisRecordInfo<T extends BaseHisRecdItem> {
    /**
     * @return the records the device returned with this info
     */
    T[] takeDevHisItems();
}
