/*
 * Converts Double fields to REAL columns; SQL NULL and empty text both read as null, and the boxed
 * Double itself is stored.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

/**
 * Maps Double fields to REAL columns.
 */
public class DoubleColumnConverter implements ColumnConverter<Double> {
    @Override
    public Double getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    @Override
    public Double getFieldValue(String fieldStringValue) {
        // Double.valueOf accepts forms such as "1e3" and throws NumberFormatException on text it
        // cannot parse.
        return TextUtils.isEmpty(fieldStringValue) ? null : Double.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Double fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.REAL;
    }
}
