package com.galmevo.history.api;

/**
 * Filters a device's history by item type.
 */
public interface IHisRecdFilter<T extends BaseHisRecdItem> {
    /**
     * @return true when the item is shown under that filter type
     */
    boolean isFilterType(int type, T item);

    /**
     * @return the name of the filter type in the filter menu
     */
    String getItemDesc(int type);
}
