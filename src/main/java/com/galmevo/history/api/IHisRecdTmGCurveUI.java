package com.galmevo.history.api;

import com.galmevo.history.data.ClibTmGHisRecdItem;

import java.util.List;

/**
 * History of several item types (records and curve points), readable one type at a time. It
 * extends the raw IHisRecdUI so that pages listing all kinds of history can hold it.
 */
public interface IHisRecdTmGCurveUI extends IHisRecdUI {
    @Override
    List<ClibTmGHisRecdItem> getAllHisItems();

    @Override
    ClibTmGHisRecdItem getLastHisItem();

    /**
     * @return the stored items of that type, newest first
     */
    List<ClibTmGHisRecdItem> getAllHisItems(int type);

    boolean clearHisItems(int type);

    ClibTmGHisRecdItem getLastHisItem(int type);
}
