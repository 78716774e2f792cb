/*
 * Wraps a list of brand names as a single array field that can be cloned.
 */
package com.galmevo.commonaircon.data;

public class ClibCmacIrtBrands implements Cloneable {
    public String[] mBrands;

    /** 不可以随意改动顺序 */
    public static String[] memberSequence() {
        return new String[]{ "mBrands" };
    }

    public String[] getBrands() {
        return mBrands;
    }

    @Override
    public ClibCmacIrtBrands clone() throws CloneNotSupportedException {
        // The copy refers to the same mBrands array as the original.
        return (ClibCmacIrtBrands) super.clone();
    }

}
