/*
 * Names one device in a linkage rule by its SN and channel key, with read-only getters. Its
 * field-copy clone is complete because both fields are primitives.
 */
package com.galmevo.mcbgw.data;

public class ClibUnionCtrlDev implements Cloneable {

    public long mDevSn;		    // 子设备SN
    public byte mKey;			    // 子设备通道

    public static String[] memberSequence() {
        return new String[] {
                "mDevSn",
                "mKey"
        };
    }

    public long getDevSn() {
        return mDevSn;
    }

    public byte getKey() {
        return mKey;
    }

    @Override
    protected ClibUnionCtrlDev clone() throws CloneNotSupportedException {
        ClibUnionCtrlDev ret = (ClibUnionCtrlDev)super.clone();
        return ret;
    }
}
