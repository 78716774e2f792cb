package com.galmevo.history;

import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;

/**
 * A device whose history holds records of several item types (events and curves), kept on the
 * server by a global index.
 */
public interface TmGHistoryRecordDev extends HisRecdDev<ClibTmGHisRecdItem> {
    /**
     * Raw, so that pages listing all kinds of history can hold it; devices return
     * IHisRecdParser&lt;ClibTmGHisRecdItem&gt;.
     */
    IHisRecdParser getHisRecdItemParser();

    IHisRecdTmGCurveUI getHisRecdUiInterface();

    /**
     * @return how often the device was reset; the server's indexes restart with each reset
     */
    int getResetNum();

    /**
     * @return the item types offered in the history filter, 0 meaning all
     */
    byte[] getFilterItemTypes();

    /**
     * @return the item types fetched from the device or server
     */
    byte[] getSupportItemTypes();

    /**
     * @return the item types shown as history records (the others are curve data)
     */
    byte[] getHisRecdItemTypes();
}
