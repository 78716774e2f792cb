/*
 * Describes one learned device with its validity flag, ids, name and key array. memberSequence
 * lists the five field names in declaration order. clone deep-copies the keys, so edits to a
 * copy's keys leave the original untouched.
 */
package com.galmevo.mcbbldirt.data;

import com.galmevo.commonaircon.data.ClibCmacIrKey;

public class ClibBldIrtDev implements Cloneable {
    public boolean mValid;
    public byte mDevId;
    public byte mCategoryId;
    public String mName;
    public ClibCmacIrKey[] mKeys;

    public static String[] memberSequence() {
        return new String[] {
                "mValid",
                "mDevId",
                "mCategoryId",
                "mName",
                "mKeys"
        };
    }

    public boolean isValid() {
        return mValid;
    }

    public byte getDevId() {
        return mDevId;
    }

    public byte getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }

    public ClibCmacIrKey[] getKeys() {
        return mKeys;
    }

    @Override
    protected ClibBldIrtDev clone() throws CloneNotSupportedException {
        ClibBldIrtDev objClone = (ClibBldIrtDev) super.clone();
        // A null key array stays null in the copy; otherwise every element must be non-null,
        // because each one is cloned in turn.
        if (mKeys != null) {
            objClone.mKeys = mKeys.clone();
            for (int i = 0; i < mKeys.length; i++) {
                objClone.mKeys[i] = mKeys[i].clone();
            }
        }
        return objClone;
    }
}
