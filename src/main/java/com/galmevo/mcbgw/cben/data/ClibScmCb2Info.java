/*
 * Holds the gateway's indicator-board devices. memberSequence lists the field names in declaration
 * order, and clone copies the array and each element.
 */
package com.galmevo.mcbgw.cben.data;

/**
 * CBEN 网关的智控指示板列表
 */
public class ClibScmCb2Info implements Cloneable {
    /** 网关是否支持智控指示板 */
    public boolean mValid;
    public ClibScmCb2Dev[] mDevs;

    public static String[] memberSequence() {
        return new String[]{"mValid", "mDevs"};
    }

    public boolean isVaild() {
        return mValid;
    }

    @Override
    public ClibScmCb2Info clone() throws CloneNotSupportedException {
        // super.clone copies only the array reference, so without the loop below the copy would
        // share every ClibScmCb2Dev with the original.
        ClibScmCb2Info ret = (ClibScmCb2Info) super.clone();
        if (mDevs != null) {
            ret.mDevs = mDevs.clone();
            for (int i = 0; i < mDevs.length; i++) {
                ret.mDevs[i] = mDevs[i].clone();
            }
        }
        return ret;
    }
}
