/*
 * Maps a Float field to a REAL column; reading goes through the Cursor or a numeric string, and
 * writing hands the boxed value over unchanged.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.ColumnDbType;

public class FloatColumnConverter implements ColumnConverter<Float> {
    @Override
    public Float getFieldValue(Cursor cursor, int index) {
        // Checking isNull first is what lets an SQL NULL come back as null instead of a primitive
        // float value.
        return cursor.isNull(index) ? null : cursor.getFloat(index);
    }

    @Override
    public Float getFieldValue(final String fieldStringValue) {
        return TextUtils.isEmpty(fieldStringValue) ? null : Float.valueOf(fieldStringValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.REAL;
    }

    @Override
    public Object fieldValue2ColumnValue(Float fieldValue) {
        return fieldValue;
    }
}
