/*
 * Byte payload with a separate short length, fillable from a string.
 */
package com.galmevo.community.tm;

import android.support.annotation.NonNull;

public class ClibTmDictItem implements Cloneable {
    /** 所有成员变量列表 */
    public static String[] memberSequence() {
        return new String[] {
                "mLength",
                "mValues",
        };
    }

    /** 数据长度(不包含本身) */
    public short mLength;
    /** 具体信息，文本或二进制 */
    public byte[] mValues;
    public ClibTmDictItem setText(@NonNull String text) {
        byte[] textBytes = text.getBytes();
        this.mValues = new byte[textBytes.length];
        System.arraycopy(textBytes, 0, mValues, 0, textBytes.length);
        // Narrowing cast: a text of 40000 bytes stores -25536, since lengths above 32767 do not
        // fit a short.
        mLength = (short) textBytes.length;
        return this;
    }

    @Override
    protected ClibTmDictItem clone() throws CloneNotSupportedException {
        // Shallow: the clone shares mValues.
        return (ClibTmDictItem) super.clone();
    }


}
