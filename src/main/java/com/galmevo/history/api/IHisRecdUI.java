package com.galmevo.history.api;

import java.util.List;

/**
 * Fetches a device's history records and keeps them in the local database.
 */
public interface IHisRecdUI<T extends BaseHisRecdItem> {
    /**
     * Starts fetching unless a fetch is already running.
     */
    boolean startSingleQuery();

    /**
     * Starts fetching new records now.
     */
    boolean startForceQuery();

    boolean stopQuery();

    /**
     * @return the stored records, newest first
     */
    List<T> getAllHisItems();

    boolean clearHisItems();

    /**
     * @param saveCount how many records are kept at most
     */
    boolean setSaveCount(int saveCount);

    /**
     * @param queryCount how many records one request fetches at most
     */
    boolean setQueryCount(int queryCount);

    /**
     * @return the newest stored record, null if none
     */
    T getLastHisItem();

    int getUnReadCount();

    boolean clearUnReadCount();
}
