/*
 * History view for a deleted device that never starts a query; stopping delegates to the base
 * class so its normal cleanup still runs.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.BaseHisRecdUI;

public class DeleteDevHisRecdUI<T extends BaseHisRecdItem> extends BaseHisRecdUI<T> {
    public DeleteDevHisRecdUI(@NonNull BaseDev dev) {
        super(dev);
    }

    @Override
    public boolean startSingleQuery() {
        return false;
    }

    @Override
    public boolean startForceQuery() {
        return false;
    }

    @Override
    public boolean stopQuery() {
        // Unlike the start methods, this returns whatever the base class reports.
        return super.stopQuery();
    }
}
