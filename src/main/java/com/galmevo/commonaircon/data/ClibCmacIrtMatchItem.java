/*
 * Pairs a match ID and a key ID with an array of try items, and deep-copies that array on clone.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacIrtMatchItem implements Cloneable {
    public byte mMatchId;
    public byte mKeyId;
    public ClibCmacIrtTryItem mTryItems[];

    public static String[] memberSequence() {
        return new String[]{"mMatchId", "mKeyId", "mTryItems"};
    }

    public byte getMatchId() {
        return mMatchId;
    }

    public byte getKeyId() {
        return mKeyId;
    }

    public ClibCmacIrtTryItem[] getTryItems() {
        return mTryItems;
    }

    @Override
    public ClibCmacIrtMatchItem clone() throws CloneNotSupportedException {
        ClibCmacIrtMatchItem copy = (ClibCmacIrtMatchItem) super.clone();
        // A null array stays null in the copy; otherwise a new array is made and every element is
        // cloned in turn, so every element must be non-null.
        if (null == mTryItems) {
            return copy;
        }
        copy.mTryItems = mTryItems.clone();
        for (int i = 0; i < mTryItems.length; i++) {
            copy.mTryItems[i] = mTryItems[i].clone();
        }
        return copy;
    }
}
