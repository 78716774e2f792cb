/*
 * Converts Boolean fields to and from INTEGER columns: a stored 1 reads as true, any other number
 * as false, and SQL NULL stays null in both directions.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

/**
 * Maps Boolean fields to INTEGER columns holding 1 or 0.
 */
public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Boolean getFieldValue(String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) {
            return null;
        }
        // Single-character text is compared with "1", so "0" or "t" give false; longer text goes
        // to Boolean.valueOf, where only "true" in any case gives true.
        return fieldStringValue.length() == 1 ? "1".equals(fieldStringValue) : Boolean.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Boolean fieldValue) {
        if (fieldValue == null) {
            return null;
        }
        return fieldValue ? 1 : 0;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
