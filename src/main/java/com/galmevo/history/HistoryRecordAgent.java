/*
 * Keeps one process-wide registry of history-record UI objects and parsers, keyed by device
 * handle, and routes query start and stop calls to the registered UI. The instance is created
 * lazily with double-checked locking on a volatile field, and only that creation is locked. A
 * registration overwrites any earlier one for the same handle. clearHisItems both drops a device's
 * UI entry and deletes its stored records.
 */
package com.galmevo.history;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.DeleteDevHisRecdTmGCurveUI;
import com.galmevo.history.api.impl.DeleteDevHisRecdUI;

public final class HistoryRecordAgent {
    private static volatile HistoryRecordAgent sInstance;
    private SparseArray<IHisRecdUI> mHisRecdUIMaps = new SparseArray<>();
    private SparseArray<IHisRecdParser> mHisRecdParserMaps = new SparseArray<>();

    private HistoryRecordAgent() {
    }

    public static HistoryRecordAgent getInstance() {
        if (sInstance == null) {
            synchronized (HistoryRecordAgent.class) {
                if (sInstance == null) {
                    sInstance = new HistoryRecordAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false when no UI is registered for the handle, otherwise the UI's own result.
     */
    public boolean startQuery(int devHandle) {
        IHisRecdUI hisRecdUI = mHisRecdUIMaps.get(devHandle);
        if (hisRecdUI != null) {
            return hisRecdUI.startForceQuery();
        }
        return false;
    }

    public boolean stopQuery(int devHandle) {
        IHisRecdUI hisRecdUI = mHisRecdUIMaps.get(devHandle);
        if (hisRecdUI != null) {
            return hisRecdUI.stopQuery();
        }
        return false;
    }

    /**
     * indexOfKey finds a key even when its stored value is null, so this can be true where
     * getHisRecdUI returns null.
     */
    public boolean containHisRecdUI(int devHandle) {
        return mHisRecdUIMaps.indexOfKey(devHandle) >= 0;
    }

    public boolean containHisRecdParser(int devHandle) {
        return mHisRecdParserMaps.indexOfKey(devHandle) >= 0;
    }

    /**
     * Replaces any entry for the handle and always returns true.
     */
    public <T extends BaseHisRecdItem> boolean saveHisRecdUI(int devHandle, IHisRecdUI<T> hisRecdUI) {
        mHisRecdUIMaps.put(devHandle, hisRecdUI);
        return true;
    }

    /**
     * The entry comes back as whatever T the caller names; a mismatch only surfaces where the
     * items are used.
     */
    public <T extends BaseHisRecdItem> IHisRecdUI<T> getHisRecdUI(int devHandle) {
        return mHisRecdUIMaps.get(devHandle);
    }

    public <T extends BaseHisRecdItem> boolean saveHisRecdParser(int devHandle, IHisRecdParser<T> hisRecdParser) {
        mHisRecdParserMaps.put(devHandle, hisRecdParser);
        return true;
    }

    public <T extends BaseHisRecdItem> IHisRecdParser<T> getHisRecdParser(int devHandle) {
        return mHisRecdParserMaps.get(devHandle);
    }

    public void stopAllQuery() {
        int size = mHisRecdUIMaps.size();
        // The null check covers entries saved as null, and each UI's result is ignored.
        for (int i = 0; i < size; i++) {
            IHisRecdUI iHisRecdUI = mHisRecdUIMaps.valueAt(i);
            if (iHisRecdUI != null) {
                iHisRecdUI.stopQuery();
            }
        }
    }

    /**
     * Queries are stopped before the maps are cleared, while the UIs can still be reached.
     */
    public void releaseAll() {
        stopAllQuery();
        mHisRecdUIMaps.clear();
        mHisRecdParserMaps.clear();
    }

    public boolean clearHisItems(@NonNull BaseDev dev) {
        try {
            if (dev instanceof HistoryRecordDev) {
                // The UI entry is removed without stopping its query, before the stored items are
                // deleted.
                mHisRecdUIMaps.remove(dev.getHandle());
                DeleteDevHisRecdUI deleteDevHisRecdUI = new DeleteDevHisRecdUI(dev);
                return deleteDevHisRecdUI.clearHisItems();
            } else if (dev instanceof TmGHistoryRecordDev) {
                mHisRecdUIMaps.remove(dev.getHandle());
                DeleteDevHisRecdUI deleteDevHisRecdUI = new DeleteDevHisRecdUI(dev);
                // The plain record deletion result is ignored and only the curve deletion result
                // is returned. Other device types and any exception give false.
                deleteDevHisRecdUI.clearHisItems();
                DeleteDevHisRecdTmGCurveUI deviceHisRecdTmGCurveUI = new DeleteDevHisRecdTmGCurveUI(dev);
                return deviceHisRecdTmGCurveUI.clearHisItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
