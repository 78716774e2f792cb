/*
 * Maps plain objects to SQLite tables through TableInfo. create hands out one shared instance per
 * database name. Write methods build INSERT, REPLACE, DELETE and ALTER statements and pass every
 * value as a parameter. Read methods run Selector or id queries and fill new entity instances
 * column by column. A table is created when it is first written, and a set of known table names
 * saves repeated sqlite_master lookups; dropTable and dropDb remove names from that set. Writes
 * run inside a transaction only after configAllowTransaction(true).
 */
package com.ixnezo.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixnezo.xutils.converter.ColumnConverter;
import com.ixnezo.xutils.converter.ColumnConverterFactory;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.TableInfo;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small SQLite ORM: entities are plain objects mapped by {@link TableInfo}; tables are created
 * on first use. Values always go to SQLite as statement parameters.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";

    /** One instance per database name, so every user shares the open database. */
    private static final Map<String, DbUtils> sDaoMap = new HashMap<>();

    private final SQLiteDatabase mDatabase;
    /**
     * Names of tables known to exist; only positive lookups are added. It is guarded by its own
     * monitor, separately from the database.
     */
    private final Set<String> mCreatedTables = new HashSet<>();
    private boolean mDebug = false;
    /**
     * Off by default: each statement then commits on its own, so a failure partway through saveAll
     * leaves the earlier rows in place.
     */
    private boolean mAllowTransaction = false;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(Context context, String dbName) {
        mDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * Opens (or creates) the database in the app's database dir. A changed version goes to the
     * listener, or drops every table when there is none.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        DbUtils dao = sDaoMap.get(dbName);
        // An instance whose database was closed is replaced by a new one under the same name.
        if (dao == null || !dao.mDatabase.isOpen()) {
            // The instance is kept in a static map, so it holds the application context rather
            // than the caller's context.
            dao = new DbUtils(context.getApplicationContext(), dbName);
            sDaoMap.put(dbName, dao);
        }
        int oldVersion = dao.mDatabase.getVersion();
        if (oldVersion != dbVersion) {
            // Version 0 marks a newly created database, which is only stamped with dbVersion. Any
            // other difference, up or down, goes to the listener; with no listener, a stored 2 and
            // a requested 3 drop every table before the version becomes 3.
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(dao, oldVersion, dbVersion);
                } else {
                    dao.dropDb();
                }
            }
            dao.mDatabase.setVersion(dbVersion);
        }
        return dao;
    }

    public DbUtils configDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        mAllowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /********************************** write **********************************/

    /** Inserts the entity; an auto-incremented key is written back into it. */
    public void save(Object entity) {
        // begin, success and end do nothing unless transactions are allowed; when they are, end in
        // finally rolls back if success was never reached.
        begin();
        try {
            insert(entity, false);
            success();
        } finally {
            end();
        }
    }

    public void saveAll(List<?> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            success();
        } finally {
            end();
        }
    }

    /** Inserts a new entity, or replaces the row with the same key. */
    public void saveOrUpdate(Object entity) {
        begin();
        try {
            saveOrUpdateOne(entity);
            success();
        } finally {
            end();
        }
    }

    public void saveOrUpdateAll(List<?> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                saveOrUpdateOne(entity);
            }
            success();
        } finally {
            end();
        }
    }

    private void saveOrUpdateOne(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        // An entity that already has its key is written with REPLACE including the key, which
        // overwrites a row with that key; one that still needs a key gets a plain INSERT.
        insert(entity, !table.needsNewId(entity));
    }

    private void insert(Object entity, boolean replace) {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExist(table);
        // save passes replace=false, so an entity that already has its key is inserted with it,
        // and a duplicate then breaks the PRIMARY KEY and execSQL throws.
        boolean withId = replace || !table.needsNewId(entity);
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        if (withId) {
            names.add(table.getId().name);
            args.add(table.getId().getColumnValue(entity));
        }
        for (TableInfo.ColumnInfo column : table.getColumns()) {
            names.add(column.name);
            args.add(column.getColumnValue(entity));
        }
        // Example: a table "note" with columns title and body and no key yet builds INSERT INTO
        // "note" ("title","body") VALUES (?,?).
        StringBuilder sql = new StringBuilder(replace ? "REPLACE INTO \"" : "INSERT INTO \"")
                .append(table.getName()).append("\" (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "\"" : ",\"").append(names.get(i)).append('"');
            values.append(i == 0 ? "?" : ",?");
        }
        sql.append(") VALUES (").append(values).append(')');
        execSql(sql.toString(), args.toArray());
        if (!withId) {
            // Reads the rowid SQLite just assigned and stores it in the entity's id field.
            Cursor cursor = mDatabase.rawQuery("SELECT last_insert_rowid()", null);
            try {
                if (cursor.moveToFirst()) {
                    table.getId().setFieldValue(entity, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    public void delete(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        // An entity whose key is null deletes nothing.
        deleteById(entity.getClass(), table.getId().getColumnValue(entity));
    }

    public void deleteById(Class<?> entityType, Object idValue) {
        TableInfo table = TableInfo.get(entityType);
        // A missing table means there are no rows, so nothing runs and no table is created.
        if (idValue == null || !tableIsExist(table)) {
            return;
        }
        execSql("DELETE FROM \"" + table.getName() + "\" WHERE \"" + table.getId().name + "\" = ?",
                new Object[]{toColumnValue(table.getId(), idValue)});
    }

    /** Deletes the rows that match; an empty builder deletes every row. */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) {
        TableInfo table = TableInfo.get(entityType);
        if (!tableIsExist(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(table.getName()).append('"');
        Object[] args = new Object[0];
        // A null builder, or one with no expressions, omits WHERE.
        if (whereBuilder != null && whereBuilder.getExpressionSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toString());
            args = whereBuilder.getArgs().toArray();
        }
        execSql(sql.toString(), args);
    }

    /********************************** read **********************************/

    @SuppressWarnings("unchecked")
    public <T> T findById(Class<T> entityType, Object idValue) {
        TableInfo table = TableInfo.get(entityType);
        if (idValue == null || !tableIsExist(table)) {
            return null;
        }
        // rawQuery only takes string arguments, so the key is converted first; for example, true
        // becomes "1".
        Object id = toColumnValue(table.getId(), idValue);
        List<T> list = query(entityType, "SELECT * FROM \"" + table.getName() + "\" WHERE \""
                + table.getId().name + "\" = ? LIMIT 1", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) {
        int limit = selector.getLimit();
        // The caller's limit is restored in finally, so the selector is unchanged even if the
        // query throws.
        selector.limit(1);
        try {
            List<T> list = findAll(selector);
            return list.isEmpty() ? null : list.get(0);
        } finally {
            selector.limit(limit);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        // Reads never create tables; a missing table gives an empty, modifiable list.
        if (!tableIsExist(TableInfo.get(selector.getEntityType()))) {
            return new ArrayList<>();
        }
        return query((Class<T>) selector.getEntityType(), selector.toString(), selector.getArgs());
    }

    public long count(Selector selector) {
        if (!tableIsExist(TableInfo.get(selector.getEntityType()))) {
            return 0;
        }
        String sql = selector.toCountSql();
        debugSql(sql);
        Cursor cursor = mDatabase.rawQuery(sql, selector.getArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private <T> List<T> query(Class<T> entityType, String sql, String[] args) {
        debugSql(sql);
        TableInfo table = TableInfo.get(entityType);
        List<T> result = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(entityType);
                // The id is read first, then each mapped column; fields whose column is absent
                // from the result keep their default value.
                readColumn(cursor, entity, table.getId());
                for (TableInfo.ColumnInfo column : table.getColumns()) {
                    readColumn(cursor, entity, column);
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void readColumn(Cursor cursor, Object entity, TableInfo.ColumnInfo column) {
        // getColumnIndex returns -1 for a column the query did not return, and that field is then
        // skipped.
        int index = cursor.getColumnIndex(column.name);
        if (index >= 0) {
            column.setFieldValue(entity, column.converter.getFieldValue(cursor, index));
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Needs a no-argument constructor, which may be private; any failure becomes an
            // IllegalStateException naming the type.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /********************************** tables **********************************/

    public void dropTable(Class<?> entityType) {
        TableInfo table = TableInfo.get(entityType);
        execSql("DROP TABLE IF EXISTS \"" + table.getName() + "\"", new Object[0]);
        synchronized (mCreatedTables) {
            // Removed from the cache so the next write creates the table again.
            mCreatedTables.remove(table.getName());
        }
    }

    /** Drops every table of the database. */
    public void dropDb() {
        List<String> names = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = ?",
                new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // android_metadata and tables prefixed sqlite_, such as sqlite_sequence, are
                // internal and are left alone.
                if (!"android_metadata".equals(name) && !name.startsWith("sqlite_")) {
                    names.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        // The drops run only after the cursor over sqlite_master has been closed.
        for (String name : names) {
            execSql("DROP TABLE IF EXISTS \"" + TableInfo.checkName(name) + "\"", new Object[0]);
        }
        synchronized (mCreatedTables) {
            // With the cache cleared, the next write to each entity creates its table again.
            mCreatedTables.clear();
        }
    }

    /**
     * Adds a column and sets it to defValue in every row (the value is a parameter, not DDL).
     */
    public void addTableColumn(Class<?> entityType, String column, Object defValue) {
        TableInfo table = TableInfo.get(entityType);
        createTableIfNotExist(table);
        // A second call with the same column does nothing, so it can run on every upgrade.
        if (columnExists(table, column)) {
            return;
        }
        // defValue must not be null, because its class selects the converter; a type with no
        // converter is stored as TEXT using String.valueOf.
        ColumnConverter<Object> converter = ColumnConverterFactory.getColumnConverter(defValue.getClass());
        String type = converter != null ? converter.getColumnDbType().toString() : "TEXT";
        Object value = converter != null ? converter.fieldValue2ColumnValue(defValue) : String.valueOf(defValue);
        execSql("ALTER TABLE \"" + table.getName() + "\" ADD COLUMN \"" + TableInfo.checkName(column)
                + "\" " + type, new Object[0]);
        // Without this UPDATE, existing rows would hold NULL in the new column.
        execSql("UPDATE \"" + table.getName() + "\" SET \"" + column + "\" = ?", new Object[]{value});
    }

    private boolean columnExists(TableInfo table, String column) {
        Cursor cursor = mDatabase.rawQuery("PRAGMA table_info(\"" + table.getName() + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(nameIndex))) {
                    return true;
                }
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    private boolean tableIsExist(TableInfo table) {
        synchronized (mCreatedTables) {
            // A cached hit skips the sqlite_master query; a miss is checked again on every call
            // until the table exists.
            if (mCreatedTables.contains(table.getName())) {
                return true;
            }
        }
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", table.getName()});
        try {
            boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exist) {
                synchronized (mCreatedTables) {
                    mCreatedTables.add(table.getName());
                }
            }
            return exist;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExist(TableInfo table) {
        if (tableIsExist(table)) {
            return;
        }
        TableInfo.ColumnInfo id = table.getId();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getName())
                .append("\" (\"").append(id.name).append("\" ");
        // An auto-increment key becomes INTEGER PRIMARY KEY AUTOINCREMENT, which makes it the
        // rowid read back after inserts; other keys take their converter's type.
        sql.append(table.isAutoIncrement() ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                : id.converter.getColumnDbType() + " PRIMARY KEY");
        for (TableInfo.ColumnInfo column : table.getColumns()) {
            sql.append(", \"").append(column.name).append("\" ").append(column.converter.getColumnDbType());
        }
        sql.append(')');
        // IF NOT EXISTS lets this succeed even if the table was created between the check above
        // and here.
        execSql(sql.toString(), new Object[0]);
        synchronized (mCreatedTables) {
            mCreatedTables.add(table.getName());
        }
    }

    /********************************** helpers **********************************/

    /** A key value as stored: numbers, text and blobs as they are, booleans as 1/0. */
    private static Object toColumnValue(TableInfo.ColumnInfo column, Object value) {
        // Numbers, strings and blobs are bound as they are; any other type goes through the key
        // column's converter.
        if (value instanceof Number || value instanceof String || value instanceof byte[]) {
            return value;
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return column.converter.fieldValue2ColumnValue(value);
    }

    private void execSql(String sql, Object[] args) {
        debugSql(sql);
        // execSQL throws on failure, and the exception reaches the caller after the write method's
        // finally has run end.
        mDatabase.execSQL(sql, args);
    }

    private void debugSql(String sql) {
        if (mDebug) {
            Log.d(TAG, sql);
        }
    }

    private void begin() {
        if (mAllowTransaction) {
            mDatabase.beginTransaction();
        }
    }

    private void success() {
        if (mAllowTransaction) {
            mDatabase.setTransactionSuccessful();
        }
    }

    private void end() {
        if (mAllowTransaction) {
            mDatabase.endTransaction();
        }
    }
}
