/*
 * Converts a Long[] field to a BLOB of 8-byte big-endian longs and back. It uses the same layout
 * as LongArrayColumnConverter, because both rely on ByteBuffer's default order and an 8-byte
 * width. A null or empty array is written as NULL, so an empty array comes back as null on read.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class LongObjArrayColumnConverter implements ColumnConverter<Long[]> {
    private static final int LENGTH_SINGLE_OBJ = 8;

    @Override
    public Long[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] longs = cursor.getBlob(index);
        if (longs == null || longs.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(longs);
            // Only whole 8-byte groups become elements, so a 12-byte blob gives 1 Long.
            Long[] longAry = new Long[longs.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < longAry.length; i++) {
                longAry[i] = byteBuffer.getLong();
            }
            return longAry;
        }
    }

    @Override
    public Long[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final Long[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // The buffer is allocated at exactly length times 8 bytes; 4 values give 32 bytes.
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
