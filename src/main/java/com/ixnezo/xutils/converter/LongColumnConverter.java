/*
 * Maps a Long field to an INTEGER column, reading it through the Cursor or a decimal string and
 * writing the boxed value as is.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

public class LongColumnConverter implements ColumnConverter<Long> {
    @Override
    public Long getFieldValue(Cursor cursor, int index) {
        // isNull is tested first so that an SQL NULL yields null instead of a primitive long.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    public Long getFieldValue(final String fieldStringValue) {
        return TextUtils.isEmpty(fieldStringValue) ? null : Long.valueOf(fieldStringValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object fieldValue2ColumnValue(Long fieldValue) {
        return fieldValue;
    }
}
