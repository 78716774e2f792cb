/*
 * Bind-command parameter that adds a child index to the shared operation code and index.
 */
package com.galmevo.htllock.data;

public class ClibBindParam extends ClibBaseParam {
    /** 绑定的子项索引 */
    public short mChildIndex;

    public static String[] memberSequence() {
        // Names the two inherited fields first and then mChildIndex, as strings that must match
        // the field names.
        return new String[]{"mParamOp", "mIndex", "mChildIndex"};
    }


    public ClibBindParam() {

    }

    public void setChildIndex(short childIndex) {
        this.mChildIndex = childIndex;
    }









    /**
     * Covariant override, so callers get a ClibBindParam without casting; the copy is shallow.
     */
    @Override
    protected ClibBindParam clone() throws CloneNotSupportedException {
        return (ClibBindParam) super.clone();
    }

    @Override
    public String toString() {
        // Prints all three fields, inherited ones included.
        return "ClibBindParam{" +
                "mParamOp=" + mParamOp +
                ",mIndex=" + mIndex +
                ",mChildIndex=" + mChildIndex +
                "}";
    }
}
