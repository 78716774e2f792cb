/*
 * Stores a long[] field as a BLOB of 8-byte big-endian longs and decodes it on read. Both
 * directions use ByteBuffer's default byte order, so a written blob decodes to the same values. A
 * null or empty array becomes NULL, so an empty array reads back as null.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class LongArrayColumnConverter implements ColumnConverter<long[]> {

    private static final int LENGTH_SINGLE_OBJ = 8;

    @Override
    public long[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] longs = cursor.getBlob(index);
        if (longs == null || longs.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(longs);
            // Dividing by 8 discards a partial tail: a 20-byte blob yields 2 longs and leaves 4
            // bytes unread.
            long[] longAry = new long[longs.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < longAry.length; i++) {
                longAry[i] = byteBuffer.getLong();
            }
            return longAry;
        }
    }

    @Override
    public long[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final long[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // At 8 bytes per value, 3 longs fill exactly 24 bytes, so array() returns the full
            // blob.
            ByteBuffer byteBuffer = ByteBuffer.allocate(fieldValue.length * LENGTH_SINGLE_OBJ);
            for (int i = 0; i < fieldValue.length; i++) {
                byteBuffer.putLong(fieldValue[i]);
            }
            return byteBuffer.array();
        }
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.BLOB;
    }
}
