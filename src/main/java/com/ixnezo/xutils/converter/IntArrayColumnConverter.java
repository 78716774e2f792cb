/*
 * Packs an int[] field into a BLOB of 4-byte big-endian ints and unpacks it on read. Reading and
 * writing both rely on ByteBuffer's default byte order, so they stay compatible. A null or empty
 * array is stored as NULL, which means an empty array comes back as null.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class IntArrayColumnConverter implements ColumnConverter<int[]> {

    private static final int LENGTH_SINGLE_OBJ = 4;

    @Override
    public int[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] ints = cursor.getBlob(index);
        if (ints == null || ints.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(ints);
            // Any trailing bytes short of a full int are ignored: a 9-byte blob gives 2 ints.
            int[] intAry = new int[ints.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < intAry.length; i++) {
                intAry[i] = byteBuffer.getInt();
            }
            return intAry;
        }
    }

    @Override
    public int[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final int[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // Exact sizing means array() is the complete result; for example, 5 ints fill 20
            // bytes.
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
