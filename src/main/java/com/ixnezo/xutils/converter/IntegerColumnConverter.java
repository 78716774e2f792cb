/*
 * Maps an Integer field to an INTEGER column, reading it from a Cursor or a decimal string and
 * passing the boxed value through unchanged when writing.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

public class IntegerColumnConverter implements ColumnConverter<Integer> {
    @Override
    public Integer getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    public Integer getFieldValue(final String fieldStringValue) {
        // A non-numeric or out-of-range string makes Integer.valueOf throw NumberFormatException;
        // only null or "" become null.
        return TextUtils.isEmpty(fieldStringValue) ? null : Integer.valueOf(fieldStringValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object fieldValue2ColumnValue(Integer fieldValue) {
        return fieldValue;
    }
}
