package com.galmevo.history;

import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;

/**
 * A device whose history is a list of records of one item class.
 */
public interface HistoryRecordDev<T extends BaseHisRecdItem> extends HisRecdDev<T> {
    /**
     * @return the record class, which is also the table the records are kept in
     */
    Class<T> getHisItemClass();

    IHisRecdParser<T> getHisRecdItemParser();

    IHisRecdUI<T> getHisRecdUiInterface();
}
