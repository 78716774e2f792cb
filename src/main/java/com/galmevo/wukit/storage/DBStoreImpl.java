/*
 * Stores key-value pairs and whole objects in a SQLite database through the DbUtils helper
 * `mDbHelper`, which the constructor opens and every other method uses. Key-value pairs become
 * StoreDBItem rows: `save(key, value)` turns the value into a string, either plain or as fastjson
 * JSON, and `take` finds the row by key and converts it back, falling back to the caller's
 * default. Byte arrays travel the same path as strings. Directory and file-listing methods throw
 * UnsupportedOperationException. The write and query methods catch any exception, print it, and
 * return false, null, 0 or the default.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class DBStoreImpl extends IStoreInterface {
    private static final int DEF_DB_VERSION = 1;
    private static final String DEF_DB_NAME = "app_database.db";

    private DbUtils mDbHelper = null;

    /**
     * Package-private, so callers outside this package cannot construct it. An empty or null name
     * falls back to DEF_DB_NAME, so "" opens "app_database.db". The application context is passed
     * so the helper does not hold on to a shorter-lived caller context such as an Activity. The
     * schema version is fixed at DEF_DB_VERSION.
     */
    DBStoreImpl(@NonNull Context ctx, String name) {
        name = TextUtils.isEmpty(name) ? DEF_DB_NAME : name;
        // mDbUpgradeListener is declared below but is already set here, because instance field
        // initializers run before the constructor body.
        mDbHelper = DbUtils.create(ctx.getApplicationContext(), name, DEF_DB_VERSION, mDbUpgradeListener);
        mDbHelper.configAllowTransaction(true);
    }

    @Override
    public boolean setAbsDir(@NonNull String... absPathDir) {
        // A database has no directory to choose, so this and the other directory methods throw
        // instead of returning false.
        throw new UnsupportedOperationException("The Database not support the method(setAbsDir).");
    }

    @Override
    public boolean setRootDir(@NonNull StoreDir rootDir) {
        throw new UnsupportedOperationException("The Database not support the method(setRootDir).");
    }

    @Override
    public boolean changeDir(@NonNull String... absPathDir) {
        throw new UnsupportedOperationException("The Database not support the method(changeDir).");
    }

    @Override
    public boolean setRelDir(@NonNull String... relPathDir) {
        throw new UnsupportedOperationException("The Database not support the method(setRelDir).");
    }

    @Override
    public boolean configDebug(boolean isDebug) {
        // Always reports success, because the helper call has no result to check.
        mDbHelper.configDebug(isDebug);
        return true;
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdate(@NonNull T obj) {
        try {
            if (StoreUtils.isEmpty(obj)) {
                return false;
            }
            mDbHelper.saveOrUpdate(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull T obj) {
        try {
            if (StoreUtils.isEmpty(obj)) {
                return false;
            }
            mDbHelper.save(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> list) {
        try {
            if (StoreUtils.isEmpty(list)) {
                return false;
            }
            mDbHelper.saveAll(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T value) {
        try {
            if (TextUtils.isEmpty(key) || value == null) {
                return false;
            }
            StoreDBItem item = new StoreDBItem();
            item.key = key;
            // Values that StoreUtils.checkBasicType accepts are stored with String.valueOf, so
            // Integer 42 becomes "42". Any other Serializable is stored as its fastjson JSON text.
            if (StoreUtils.checkBasicType(value)) {
                item.value = String.valueOf(value);
            } else {
                item.value = JSON.toJSONString(value);
            }
            mDbHelper.saveOrUpdate(item);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @NonNull
    @Override
    public <T extends Serializable> T take(@NonNull String key, @NonNull T type) {
        try {
            if (TextUtils.isEmpty(key) || type == null) {
                return type;
            }
            // Looks the row up by `key` as its id, which is the same key that `save(key, value)`
            // wrote into item.key.
            StoreDBItem item = mDbHelper.findById(StoreDBItem.class, key);
            return item != null ? item.<T>getTypeValue(type) : type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> list) {
        try {
            if (StoreUtils.isEmpty(list)) {
                return false;
            }
            mDbHelper.saveOrUpdateAll(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean saveBytes(@NonNull String key, @NonNull byte[] bytes) {
        if (TextUtils.isEmpty(key) || bytes == null) {
            return false;
        }
        return save(key, new String(bytes, DEF_BYTE_ARRAY_CHARSET));
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Class<T> clazz) {
        try {
            if (StoreUtils.isEmpty(clazz)) {
                return null;
            }
            return mDbHelper.findAll(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public byte[] takeBytes(@NonNull String key) {
        if (TextUtils.isEmpty(key)) {
            return new byte[0];
        }
        String str = take(key, "");
        return TextUtils.isEmpty(str) ? new byte[0] : str.getBytes(DEF_BYTE_ARRAY_CHARSET);
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Selector selector) {
        try {
            if (StoreUtils.isEmpty(selector)) {
                return null;
            }
            return mDbHelper.findAll(selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean remove(@NonNull String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            mDbHelper.deleteById(StoreDBItem.class, key);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> T findFirst(@NonNull Selector selector) {
        try {
            if (StoreUtils.isEmpty(selector)) {
                return null;
            }
            // The cast is unchecked; the caller's target type decides T.
            return (T) mDbHelper.findFirst(selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public <T extends Serializable> boolean delete(@NonNull T obj) {
        try {
            if (StoreUtils.isEmpty(obj)) {
                return false;
            }
            mDbHelper.delete(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz, @NonNull WhereBuilder builder) {
        try {
            if (StoreUtils.isEmpty(clazz)
                    || StoreUtils.isEmpty(builder)) {
                return false;
            }
            mDbHelper.delete(clazz, builder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> boolean dropTable(@NonNull Class<T> clazz) {
        try {
            if (StoreUtils.isEmpty(clazz)) {
                return false;
            }
            mDbHelper.dropTable(clazz);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> boolean addColumn(@NonNull Class<T> type,
            @NonNull String column, @NonNull Object defValue) {
        try {
            if (StoreUtils.isEmpty(type)
                    || TextUtils.isEmpty(column)
                    || defValue == null) {
                return false;
            }
            mDbHelper.addTableColumn(type, column, defValue);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <T extends Serializable> long count(@NonNull Selector selector) {
        try {
            if (StoreUtils.isEmpty(selector)) {
                return 0;
            }
            return mDbHelper.count(selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public File getCurrentFile() {
        SQLiteDatabase db = mDbHelper.getDatabase();
        if (db == null) {
            return null;
        }
        String dbPath = db.getPath();
        return !TextUtils.isEmpty(dbPath) ? new File(dbPath) : null;
    }

    @Override
    public boolean existFile(@NonNull String fileName) {
        throw new UnsupportedOperationException("The Database not support the method(existFile).");
    }

    @NonNull
    @Override
    public Set<String> takeAllKeys() {
        // Throws rather than returning a set, even though the method is marked @NonNull.
        throw new UnsupportedOperationException("The Database not support the method(takeAllKeys).");
    }

    @Override
    public boolean clearAll() {
        try {
            mDbHelper.dropDb();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passed to DbUtils.create in the constructor; onUpgrade receives the helper together with the
     * old and new version numbers.
     */
    private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVer, int newVer) {

        }
    };
}
