/*
 * Records upgrade information for a sub-device: sub and extended type codes, an upgrade type, a
 * state byte and a URL. needUpgrade and isUpgrading read the state byte against private status
 * codes, and toString prints every field.
 */
package com.galmevo.mcbgw.data;

public class ClibSlaveUpgrade implements Cloneable {

    /**
     * State values 0 to 2 that mState is compared against. Any other value makes both needUpgrade
     * and isUpgrading return false.
     */
    private final static byte UP_STATUS_NONE = 0; // 没有升级
    private final static byte UP_STATUS_NEED_UPGRADE = 1; // 需要升级
    private final static byte UP_STATUS_UPGRADING = 2; // 正在升级

    public int mSubType;
    public int mExtType;
    public int mUpgradeType; // 升级类型
    public byte mState; // 升级状态
    public String mUrl; // 最新网址

    public static String[] memberSequence() {
        return new String[] {
                "mSubType",
                "mExtType",
                "mUpgradeType",
                "mState",
                "mUrl"
        };
    }

    @Override
    public ClibSlaveUpgrade clone() throws CloneNotSupportedException {
        // Every field is a primitive or an immutable String, so the field copy fully separates the
        // clone.
        return (ClibSlaveUpgrade) super.clone();
    }

    /**
     * For example, mState 1 gives true here and false from isUpgrading, while mState 0 gives false
     * from both.
     */
    public final boolean needUpgrade() {
        return mState == UP_STATUS_NEED_UPGRADE;
    }

    public final boolean isUpgrading() {
        return mState == UP_STATUS_UPGRADING;
    }

    @Override
    public String toString() {
        return "ClibSlaveUpgrade{" + "mSubType=" + mSubType + ", mExtType=" + mExtType + ", mUpgradeType="
                + mUpgradeType + ", mState=" + mState + ", mUrl='" + mUrl + '\'' + '}';
    }
}
