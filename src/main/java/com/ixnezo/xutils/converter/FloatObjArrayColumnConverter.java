/*
 * Stores a Float[] field as a BLOB of packed 4-byte floats and rebuilds the array on read. Both
 * directions use ByteBuffer's default big-endian order, so the bytes round-trip. A null or empty
 * array is written as NULL, so an empty array reads back as null.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class FloatObjArrayColumnConverter implements ColumnConverter<Float[]> {

    private static final int LENGTH_SINGLE_OBJ = 4;

    @Override
    public Float[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] floats = cursor.getBlob(index);
        if (floats == null || floats.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(floats);
            // Integer division drops leftover bytes: a 10-byte blob yields 2 elements, and its
            // last 2 bytes are never read.
            Float[] floatAry = new Float[floats.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < floatAry.length; i++) {
                floatAry[i] = byteBuffer.getFloat();
            }
            return floatAry;
        }
    }

    @Override
    public Float[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final Float[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // The buffer is sized exactly, so 3 values take 12 bytes and array() returns the whole
            // backing array with no slack.
            ByteBuffer byteBuffer = ByteBuffer.allocate(fieldValue.length * LENGTH_SINGLE_OBJ);
            for (int i = 0; i < fieldValue.length; i++) {
                byteBuffer.putFloat(fieldValue[i]);
            }
            return byteBuffer.array();
        }
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.BLOB;
    }
}
