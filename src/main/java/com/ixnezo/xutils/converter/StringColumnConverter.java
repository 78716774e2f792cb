/*
 * Maps String fields to TEXT columns, unchanged in both directions; SQL NULL reads as null, and
 * the text form is returned exactly as given, null included.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

/**
 * Maps String fields to TEXT columns.
 */
public class StringColumnConverter implements ColumnConverter<String> {
    @Override
    public String getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public String getFieldValue(String fieldStringValue) {
        return fieldStringValue;
    }

    @Override
    public Object fieldValue2ColumnValue(String fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }
}
