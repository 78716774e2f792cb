/*
 * Converts an Integer[] field to a BLOB of 4-byte big-endian ints and back. The layout matches
 * what IntArrayColumnConverter writes, since both use ByteBuffer's default order with the same
 * width. A null or empty array is written as NULL, so an empty array reads back as null rather
 * than as a zero-length array.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class IntegerArrayColumnConverter implements ColumnConverter<Integer[]> {

    private static final int LENGTH_SINGLE_OBJ = 4;

    @Override
    public Integer[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] ints = cursor.getBlob(index);
        if (ints == null || ints.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(ints);
            // The length is rounded down to whole ints, so a 6-byte blob gives 1 element and 2
            // bytes are skipped.
            Integer[] intAry = new Integer[ints.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < intAry.length; i++) {
                intAry[i] = byteBuffer.getInt();
            }
            return intAry;
        }
    }

    @Override
    public Integer[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final Integer[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // With 4 bytes per element, 2 values need exactly 8 bytes, so the backing array holds
            // nothing extra.
            ByteBuffer byteBuffer = ByteBuffer.allocate(fieldValue.length * LENGTH_SINGLE_OBJ);
            for (int i = 0; i < fieldValue.length; i++) {
                byteBuffer.putInt(fieldValue[i]);
            }
            return byteBuffer.array();
        }
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.BLOB;
    }
}
