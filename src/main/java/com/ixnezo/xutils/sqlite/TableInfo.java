/*
 * Derives, by reflection, how an entity class maps to a table: the table name, one key column, and
 * the ordered list of other stored columns, each with the converter for its field's type. The
 * mapping is built once per class in get, which caches it under a lock. ColumnInfo then reads
 * field values out as column values and writes converted column values back into fields. All names
 * pass checkName, because Selector and WhereBuilder put them in double quotes.
 */
package com.ixnezo.xutils.sqlite;

import android.text.TextUtils;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.converter.ColumnConverter;
import com.ixnezo.xutils.converter.ColumnConverterFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table mapping of an entity class: its name, primary key and stored fields (the class and
 * its super classes, except static, transient and @Transient fields and unsupported types).
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final String mName;
    private ColumnInfo mId;
    private final List<ColumnInfo> mColumns = new ArrayList<>();

    /**
     * A stored field.
     */
    public static final class ColumnInfo {
        public final String name;
        public final Field field;
        public final ColumnConverter<Object> converter;

        ColumnInfo(String name, Field field, ColumnConverter<Object> converter) {
            this.name = name;
            this.field = field;
            this.converter = converter;
            field.setAccessible(true);
        }

        /** Field value as a column value. */
        public Object getColumnValue(Object entity) {
            try {
                // Reads the raw field and lets the converter turn it into its stored form, so a
                // Boolean true becomes 1.
                return converter.fieldValue2ColumnValue(field.get(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Sets the field from a column value read by the converter; null leaves primitives alone. */
        public void setFieldValue(Object entity, Object value) {
            // Field.set cannot put null into a primitive field, so a NULL column leaves the
            // field's current value, such as 0, in place.
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                // A number of another class than the field is converted first, so a Long read for
                // an int field becomes its intValue. For a primitive field the type never equals
                // the box's class, so an Integer also passes through castNumber and comes out
                // unchanged.
                if (value instanceof Number && field.getType() != value.getClass()) {
                    value = castNumber((Number) value, field.getType());
                }
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // Without a non-empty @Table name, the full class name is used with dots as underscores,
        // so com.a.User gives com_a_User.
        mName = (table != null && !TextUtils.isEmpty(table.name()))
                ? table.name() : type.getName().replace('.', '_');
        checkName(mName);
        Field idByName = null;
        // Walks from the class up through its super classes, so a subclass's fields come first and
        // decide which @Id or id field wins.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.isAnnotationPresent(com.ixnezo.xutils.annotation.Transient.class)) {
                    continue;
                }
                ColumnConverter<Object> converter = ColumnConverterFactory.getColumnConverter(field.getType());
                if (converter == null) {
                    continue;
                }
                Id id = field.getAnnotation(Id.class);
                // Only the first @Id field found becomes the key; a later @Id field falls through
                // and is stored as an ordinary column.
                if (id != null && mId == null) {
                    mId = new ColumnInfo(columnName(id.column(), field), field, converter);
                    continue;
                }
                // The first field named id or _id is remembered but still added as a column; it
                // becomes the key only if no @Id exists anywhere in the hierarchy.
                if (idByName == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    idByName = field;
                }
                Column column = field.getAnnotation(Column.class);
                mColumns.add(new ColumnInfo(columnName(column != null ? column.column() : null, field),
                        field, converter));
            }
        }
        if (mId == null && idByName != null) {
            for (int i = 0; i < mColumns.size(); i++) {
                if (mColumns.get(i).field == idByName) {
                    // Removing it from the columns keeps the key from appearing twice.
                    mId = mColumns.remove(i);
                    break;
                }
            }
        }
        // The constructor throws here, so get caches nothing for such a class.
        if (mId == null) {
            throw new IllegalArgumentException("The entity has no id: " + type.getName());
        }
    }

    private static String columnName(String name, Field field) {
        String result = TextUtils.isEmpty(name) ? field.getName() : name;
        checkName(result);
        return result;
    }

    /** Names are quoted in SQL, so a quote may not be part of one. */
    public static String checkName(String name) {
        // Rejects null, empty and quoted names, and returns the name so the call can be used
        // inline.
        if (TextUtils.isEmpty(name) || name.indexOf('"') >= 0) {
            throw new IllegalArgumentException("invalid name: " + name);
        }
        return name;
    }

    /**
     * Synchronized so that two threads cannot build and cache two mappings for one class; a
     * constructor that throws leaves the cache unchanged, so the next call tries again.
     */
    public static synchronized TableInfo get(Class<?> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        return info;
    }

    public String getName() {
        return mName;
    }

    public ColumnInfo getId() {
        return mId;
    }

    public List<ColumnInfo> getColumns() {
        return Collections.unmodifiableList(mColumns);
    }

    /** An int or long key is filled by the database when it is 0 or null. */
    public boolean isAutoIncrement() {
        Class<?> t = mId.field.getType();
        // Only int and long keys, boxed or primitive, count as auto-incremented.
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /** Whether the entity still waits for its auto-incremented key. */
    public boolean needsNewId(Object entity) {
        if (!isAutoIncrement()) {
            return false;
        }
        Object value = mId.getColumnValue(entity);
        // The key's column value is read as a Number; null or 0 means the key has not been set
        // yet.
        return value == null || ((Number) value).longValue() == 0;
    }

    /** Finds the column of a name, the key included. */
    public ColumnInfo findColumn(String name) {
        // The key is checked first, then the columns in their stored order; the first equal name
        // wins, and an unknown name gives null.
        if (mId.name.equals(name)) {
            return mId;
        }
        for (ColumnInfo info : mColumns) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Converts through Number's methods, so narrowing drops high bits: long 4294967297 becomes int
     * 1. Types not listed get the value back unchanged.
     */
    private static Object castNumber(Number value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return value.intValue();
        } else if (type == long.class || type == Long.class) {
            return value.longValue();
        } else if (type == short.class || type == Short.class) {
            return value.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return value.byteValue();
        } else if (type == float.class || type == Float.class) {
            return value.floatValue();
        } else if (type == double.class || type == Double.class) {
            return value.doubleValue();
        }
        return value;
    }
}
