/*
 * Holds one bound remote's id, its delete flag and its keys. memberSequence lists the fields in
 * declaration order, and clone copies them deeply.
 */
package com.galmevo.mcbgw.data;

/**
 * A lamp remote bound to the gateway, with its keys.
 */
public class ClibLampRemote implements Cloneable {
    /** 遥控器逻辑ID */
    public int mRemoteId;
    /** 是否可删除(绑定到网关的遥控器) */
    public boolean mSupportDel;
    /** 遥控器按键 */
    public ClibLampRemoteKey[] mRemoteKeys;

    public static String[] memberSequence() {
        return new String[]{"mRemoteId", "mSupportDel", "mRemoteKeys"};
    }

    @Override
    public ClibLampRemote clone() throws CloneNotSupportedException {
        ClibLampRemote ret = (ClibLampRemote) super.clone();
        if (mRemoteKeys != null) {
            ret.mRemoteKeys = mRemoteKeys.clone();
            for (int i = 0; i < mRemoteKeys.length; i++) {
                // Null keys stay null in the copy. Other keys are cloned, and
                // ClibLampRemoteKey.clone also copies their handle arrays.
                ret.mRemoteKeys[i] = mRemoteKeys[i] == null ? null : mRemoteKeys[i].clone();
            }
        }
        return ret;
    }
}
