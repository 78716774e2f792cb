/*
 * History view for a deleted device: the only thing it can still do is erase the stored curve
 * history. The HisRecdCurveDBHelper opened with the device's serial number handles both clearing
 * calls. Queries never start, every read returns null, count setters return false and the unread
 * count is 0.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.storage.HisRecdCurveDBHelper;

import java.util.List;

public class DeleteDevHisRecdTmGCurveUI extends BaseHisRecdTmGCurveUI {

    private HisRecdCurveDBHelper mDBHisHelper = null;

    public DeleteDevHisRecdTmGCurveUI(@NonNull BaseDev baseDev) {
        super(baseDev);
        // The database helper is chosen by the device's serial number, so clearing affects only
        // this device's stored curve history.
        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());
    }

    @Override
    public boolean startSingleQuery() {
        // Starting, forcing and stopping a query all return false without contacting the device.
        return false;
    }

    @Override
    public boolean startForceQuery() {
        return false;
    }

    @Override
    public boolean stopQuery() {
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int type) {
        // Reads return null rather than an empty list, so callers need a null check.
        return null;
    }

    @Override
    public boolean clearHisItems(int type) {
        // Deletes only the rows of the given type and returns the helper's result.
        return mDBHisHelper.deleteAll(type);
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int type) {
        return null;
    }

    @Override
    public boolean setSaveCount(int maxCount) {
        return false;
    }

    @Override
    public boolean setQueryCount(int maxCount) {
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        return null;
    }

    @Override
    public boolean clearHisItems() {
        // Deletes every stored row for this serial number, regardless of type.
        return mDBHisHelper.deleteAll();
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        return null;
    }

    @Override
    public int getUnReadCount() {
        return 0;
    }

    @Override
    public boolean clearUnReadCount() {
        return false;
    }
}
