/*
 * Holds a brand-name array and is the object passed to jniGetBrandList; clone is shallow, so a
 * copy shares the same array.
 */
package com.galmevo.mcbbldirt.data;

public class ClibBldIrtBrands implements Cloneable {
    public String[] mBrands;

    public static String[] memberSequence() {
        return new String[]{
                "mBrands"
        };
    }

    public String[] getBrands() {
        return mBrands;
    }

    @Override
    protected ClibBldIrtBrands clone() throws CloneNotSupportedException {
        return (ClibBldIrtBrands) super.clone();
    }
}
