package com.galmevo.mcbgw.data;

/**
 * One key (group) of a lamp remote and the lights it drives.
 */
public class ClibLampRemoteKey implements Cloneable {
    /** 按键控制的灯个数 */
    public short mSlaveCount;
    /** 按键控制的灯句柄 */
    public int[] mSlaveHandle;

    public static String[] memberSequence() {
        return new String[]{"mSlaveCount", "mSlaveHandle"};
    }

    @Override
    public ClibLampRemoteKey clone() throws CloneNotSupportedException {
        ClibLampRemoteKey ret = (ClibLampRemoteKey) super.clone();
        ret.mSlaveHandle = mSlaveHandle == null ? null : mSlaveHandle.clone();
        return ret;
    }
}
