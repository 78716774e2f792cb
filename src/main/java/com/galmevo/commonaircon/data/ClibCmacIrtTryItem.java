/*
 * Holds an int ID and a next-match ID; clone copies them field by field, which is enough since
 * both are primitives.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacIrtTryItem implements Cloneable {
    public int mIrId;
    public byte mNextMatchId;

    public int getIrId() {
        return mIrId;
    }

    public byte getNextMatchId() {
        return mNextMatchId;
    }

    public static String[] memberSequence() {
        return new String[]{"mIrId", "mNextMatchId"};
    }

    @Override
    public ClibCmacIrtTryItem clone() throws CloneNotSupportedException {
        return (ClibCmacIrtTryItem) super.clone();
    }

}
