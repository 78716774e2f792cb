/*
 * Packs a short[] field into a BLOB of 2-byte big-endian shorts and unpacks it on read. Reading
 * and writing both use ByteBuffer's default byte order, so the values round-trip. A null or empty
 * array is written as NULL, so an empty array reads back as null.
 */
package com.ixnezo.xutils.converter;

import android.database.Cursor;

import com.ixnezo.xutils.sqlite.ColumnDbType;

import java.nio.ByteBuffer;

public class ShortArrayColumnConverter implements ColumnConverter<short[]> {

    /**
     * Short.SIZE is 16 bits, so this works out to 2 bytes per element.
     */
    private static final int LENGTH_SINGLE_OBJ = Short.SIZE / 8;

    @Override
    public short[] getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        byte[] shorts = cursor.getBlob(index);
        if (shorts == null || shorts.length <= 0) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(shorts);
            // An odd byte count loses its last byte: a 5-byte blob gives 2 shorts.
            short[] shortAry = new short[shorts.length / LENGTH_SINGLE_OBJ];
            for (int i = 0; i < shortAry.length; i++) {
                shortAry[i] = byteBuffer.getShort();
            }
            return shortAry;
        }
    }

    @Override
    public short[] getFieldValue(String fieldStringValue) {
        return null;
    }

    @Override
    public Object fieldValue2ColumnValue(final short[] fieldValue) {
        if (null == fieldValue || fieldValue.length <= 0) {
            return null;
        } else {
            // With exact sizing, 3 shorts fill exactly 6 bytes, so array() holds the whole
            // encoding.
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
