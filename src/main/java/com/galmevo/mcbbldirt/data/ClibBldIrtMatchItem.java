/*
 * Describes one matching step: its id, the key to try and the candidate try items. clone copies
 * the item array and every try item, so a copy can be changed without touching the original.
 */
package com.galmevo.mcbbldirt.data;

public class ClibBldIrtMatchItem implements Cloneable {
    public byte mMatchId;
    public byte mKeyId;
    public ClibBldIrtTryItem[] mTryItems;

    public static String[] memberSequence() {
        return new String[] {
                "mMatchId",
                "mKeyId",
                "mTryItems",
        };
    }

    public byte getMatchId() {
        return mMatchId;
    }

    public byte getKeyId() {
        return mKeyId;
    }

    public ClibBldIrtTryItem[] getTryItems() {
        return mTryItems;
    }

    @Override
    protected ClibBldIrtMatchItem clone() throws CloneNotSupportedException {
        ClibBldIrtMatchItem objClone = (ClibBldIrtMatchItem) super.clone();
        // A null array is kept as null; when the array is present, every try item must be
        // non-null.
        if (mTryItems != null) {
            objClone.mTryItems = mTryItems.clone();
            for (int i = 0; i < mTryItems.length; i++) {
                objClone.mTryItems[i] = mTryItems[i].clone();
            }
        }
        return objClone;
    }
}
