/*
 * Holds the gateway's alarm phone array and can copy it, with the phones included.
 */
package com.galmevo.mcbgw.data;

/**
 * S9 gateway extra information: the alarm phones.
 */
public class ClibHpGwInfo implements Cloneable {
    public ClibHpGwPhone[] mPhones;

    public static String[] memberSequence() {
        return new String[]{"mPhones"};
    }

    @Override
    public ClibHpGwInfo clone() throws CloneNotSupportedException {
        // super.clone copies only the array reference, so the array and each phone are cloned
        // again to give an independent copy.
        ClibHpGwInfo ret = (ClibHpGwInfo) super.clone();
        if (mPhones != null) {
            ret.mPhones = mPhones.clone();
            for (int i = 0; i < mPhones.length; i++) {
                ret.mPhones[i] = mPhones[i].clone();
            }
        }
        return ret;
    }
}
