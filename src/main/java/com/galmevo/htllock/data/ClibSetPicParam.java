/*
 * Icon-change parameter that adds an icon id to the shared operation code and index.
 */
package com.galmevo.htllock.data;

public class ClibSetPicParam extends ClibBaseParam {
    /** 图标id */
    public short mPicId;

    public static String[] memberSequence() {
        // Inherited fields first, then mPicId.
        return new String[]{"mParamOp", "mIndex", "mPicId"};
    }

    public ClibSetPicParam() {
    }

    public void setPicId(short picId) {
        this.mPicId = picId;
    }







    /**
     * Shallow copy returned as ClibSetPicParam.
     */
    @Override
    protected ClibSetPicParam clone() throws CloneNotSupportedException {
        return (ClibSetPicParam) super.clone();
    }
}
