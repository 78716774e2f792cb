/*
 * Stores a Short[] field as a BLOB of 2-byte big-endian shorts and rebuilds it on read. The layout
 * matches ShortArrayColumnConverter, because both use ByteBuffer's default order and the same
 * width. A null or empty array is written as NULL, so an empty array comes back as null.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class ShortObjArrayColumnConverter implements ColumnConverter<Short[]> {
    private static final int LENGTH_SINGLE_OBJ = 2;

    @Override
    public Short[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] shorts = cursor.getBlob(index);
        if (shorts == null || shorts.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(shorts);
            // Halving rounds down, so a 7-byte blob yields 3 elements and its final byte is
            // skipped.
            Short[] shortAry = new Short[shorts.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < shortAry.length; i++) {
                shortAry[i] = byteBuffer.getShort();
            }
            return shortAry;
        }
    }

    @Override
    public Short[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final Short[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // Two bytes per element means 4 values occupy exactly 8 bytes of backing array.
            ByteBuffer byteBuffer = ByteBuffer.allocate(fieldValue.length * LENGTH_SINGLE_OBJ);
            for (int i = 0; i < fieldValue.length; i++) {
                byteBuffer.putShort(fieldValue[i]);
            }
            return byteBuffer.array();
        }
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.BLOB;
    }
}
