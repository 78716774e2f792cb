/*
 * Holds one lazily created manager that opens the history database file through StoreManager on
 * the first getDbInterface call and reports where the app keeps that file.
 */
package com.galmevo.history.storage;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;

import java.io.File;

/**
 * The one database of all history records (records, curves and their summaries).
 */
public final class LocalDBManager {
    private static final String DB_NAME = "history_record.db";

    /**
     * The field is volatile for the double-checked creation in getManager; the second null check
     * inside the lock keeps two racing threads from each building a manager.
     */
    private static volatile LocalDBManager sManager;

    private IDBStore mDbStore;

    private LocalDBManager() {
    }

    public static LocalDBManager getManager() {
        if (sManager == null) {
            synchronized (LocalDBManager.class) {
                if (sManager == null) {
                    sManager = new LocalDBManager();
                }
            }
        }
        return sManager;
    }

    /**
     * The method is synchronized, so the store is opened at most once per manager even when
     * several threads ask at the same time.
     */
    public synchronized IDBStore getDbInterface() {
        if (mDbStore == null) {
            mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
        }
        return mDbStore;
    }

    /**
     * @return the database file (it may not exist yet)
     */
    public File getDbPath() {
        return ShareData.sAppContext.getDatabasePath(DB_NAME);
    }
}
