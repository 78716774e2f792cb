/*
 * Describes one linkage rule: a validity flag, a byte id, a name, and the devices it includes,
 * each a ClibUnionCtrlDev holding an SN and a channel key.
 */
package com.galmevo.mcbgw.data;

public class ClibUnionCtrlRule implements Cloneable {

    public boolean mValid;                     // 条目是否有效
    public byte mId;                           // 规则Id
    public String mName;                       // 规则名称
    public ClibUnionCtrlDev[] mDevs;           // 规则包含的设备列表

    /**
     * Names the four fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mValid",
                "mId",
                "mName",
                "mDevs"
        };
    }

    public boolean isValid() {
        return mValid;
    }

    public byte getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ClibUnionCtrlDev[] getDevs() {
        return mDevs;
    }

    @Override
    protected ClibUnionCtrlRule clone() throws CloneNotSupportedException {
        // After the field copy, the device array and each device in it are cloned, so the returned
        // rule shares no device object with this one; a null mDevs stays null.
        ClibUnionCtrlRule ret = (ClibUnionCtrlRule)super.clone();
        if (mDevs != null) {
            ret.mDevs = mDevs.clone();
            for (int i=0; i<mDevs.length; ++i) {
                ret.mDevs[i] = mDevs[i].clone();
            }
        }
        return ret;
    }
}
