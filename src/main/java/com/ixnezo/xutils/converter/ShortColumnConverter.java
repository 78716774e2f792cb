/*
 * Maps a Short field to an INTEGER column, reading it from a Cursor or a decimal string and
 * passing the boxed value through unchanged when writing.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

public class ShortColumnConverter implements ColumnConverter<Short> {
    @Override
    public Short getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getShort(index);
    }

    @Override
    public Short getFieldValue(final String fieldStringValue) {
        // Short.valueOf throws NumberFormatException for text that is not a number or lies outside
        // -32768..32767.
        return TextUtils.isEmpty(fieldStringValue) ? null : Short.valueOf(fieldStringValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object fieldValue2ColumnValue(Short fieldValue) {
        return fieldValue;
    }
}
