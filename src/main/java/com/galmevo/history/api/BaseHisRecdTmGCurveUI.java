package com.galmevo.history.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.history.TmGHistoryRecordDev;

/**
 * History of a device with several item types (records and curves). Subclasses keep the items
 * themselves; this holds the device.
 */
public abstract class BaseHisRecdTmGCurveUI implements IHisRecdTmGCurveUI {

    protected int mHandle;
    protected BaseDev mBaseDev = null;
    protected TmGHistoryRecordDev mTmGHisRecdDev = null;

    public BaseHisRecdTmGCurveUI(int handle) {
        mHandle = handle;
    }

    public BaseHisRecdTmGCurveUI(@NonNull BaseDev dev) {
        mHandle = dev.getHandle();
        mBaseDev = dev;
        if (dev instanceof TmGHistoryRecordDev) {
            mTmGHisRecdDev = (TmGHistoryRecordDev) dev;
        }
    }

    /**
     * Looks the device up again by the handle.
     *
     * @return false when it is gone or keeps no such history
     */
    protected boolean updateDevInfo() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof TmGHistoryRecordDev)) {
            return false;
        }
        mBaseDev = dev;
        mTmGHisRecdDev = (TmGHistoryRecordDev) dev;
        return true;
    }
}
