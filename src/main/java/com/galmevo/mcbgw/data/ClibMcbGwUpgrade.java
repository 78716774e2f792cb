/*
 * Holds the gateway's upgrading flag and per-type slave upgrade entries. clone deep copies the
 * entry array, and toString prints the flag and every entry.
 */
package com.galmevo.mcbgw.data;

import java.util.Arrays;

/**
 * Slave firmware upgrades the gateway knows of, per upgrade type.
 */
public class ClibMcbGwUpgrade implements Cloneable {
    /** 网关是否有子设备正在升级 */
    public boolean mIsUpgrading;
    public ClibSlaveUpgrade[] mSlaveUpgrade;

    public static String[] memberSequence() {
        return new String[]{"mIsUpgrading", "mSlaveUpgrade"};
    }

    @Override
    public ClibMcbGwUpgrade clone() throws CloneNotSupportedException {
        ClibMcbGwUpgrade ret = (ClibMcbGwUpgrade) super.clone();
        if (mSlaveUpgrade != null) {
            ret.mSlaveUpgrade = mSlaveUpgrade.clone();
            for (int i = 0; i < mSlaveUpgrade.length; i++) {
                // Each entry is cloned so that editing the copy's entries cannot change the
                // original's.
                ret.mSlaveUpgrade[i] = mSlaveUpgrade[i].clone();
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when the array is missing and otherwise calls each
        // element's toString.
        return "ClibMcbGwUpgrade{mIsUpgrading=" + mIsUpgrading + ", mSlaveUpgrade="
                + Arrays.toString(mSlaveUpgrade) + '}';
    }
}
