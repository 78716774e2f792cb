package com.galmevo.switchpanel.data.hk;

/**
 * Mutual-control link of one key of an HK panel: the keys of other panels (or of itself) that
 * switch together with it. mDevSn and mDevKeyId are pairs, one per linked key (1-4).
 */
public class ClibSwitchHkKey implements Cloneable {
    public static String[] memberSequence() {
        return new String[]{"mKeyId", "mValid", "mDevSn", "mDevKeyId"};
    }

    /** 本面板的按键 1-4 */
    public byte mKeyId;
    /** 联动有效 */
    public boolean mValid;
    /** 联动的面板序列号 */
    public long[] mDevSn;
    /** 联动的面板按键 */
    public byte[] mDevKeyId;

    @Override
    public ClibSwitchHkKey clone() throws CloneNotSupportedException {
        ClibSwitchHkKey copy = (ClibSwitchHkKey) super.clone();
        copy.mDevSn = mDevSn == null ? null : mDevSn.clone();
        copy.mDevKeyId = mDevKeyId == null ? null : mDevKeyId.clone();
        return copy;
    }
}
