/*
 * Converts Byte fields to INTEGER columns; SQL NULL and empty text both read as null, and the
 * boxed value itself is stored.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

/**
 * Maps Byte fields to INTEGER columns.
 */
public class ByteColumnConverter implements ColumnConverter<Byte> {
    @Override
    public Byte getFieldValue(Cursor cursor, int index) {
        // The int that is read is narrowed to a byte, keeping its low eight bits, so a stored 300
        // reads as 44.
        return cursor.isNull(index) ? null : (byte) cursor.getInt(index);
    }

    @Override
    public Byte getFieldValue(String fieldStringValue) {
        // Byte.valueOf throws NumberFormatException for text that is not a number or lies outside
        // -128..127.
        return TextUtils.isEmpty(fieldStringValue) ? null : Byte.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Byte fieldValue) {
        return fieldValue;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
