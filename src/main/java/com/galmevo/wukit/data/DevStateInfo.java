/*
 * Gathers the sections of a device's state (normal state, network state, WAN and LAN cards, LAN
 * clients, advanced, upgrade, image, disk and Ethernet info) in the field order the native message
 * uses. Its clone replaces every non-null section with the result of that section's own clone and
 * rebuilds the LAN client array entry by entry, so a null section stays null in the copy.
 */
package com.galmevo.wukit.data;

public class DevStateInfo implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Ten names in encoding order; mDiskInfo and mEthInfo are declared further down but must
        // still come last here.
        return new String[] {"mNormalState", "mNetworkState", "mWanCard", "mLanCard", "mLanClient", "mAdvance", "mUpgrade", "mImage", "mDiskInfo", "mEthInfo"};
    }

    /** 设备实际状态 */
    public ClibDevState mNormalState;
    public ClibDevStatNetwork mNetworkState;
    /** WAN口信息 */
    public ClibDevStateNI mWanCard;
    /** LAN口信息 */
    public ClibDevStateNI mLanCard;
    public ClibDevStateLanClient []mLanClient;
    /** 设备高级信息 */
    public ClibDevStateAdvance mAdvance;
    /** 设备自升级相关信息 */
    public ClibDevStateUpgrade mUpgrade;
    /** 设备image相关信息 */
    public ClibDevStateImage mImage;

    public ClibDevStateUpgrade getUpgrade() {
        return  mUpgrade;
    }

    public ClibDevDiskInfo mDiskInfo;
    public ClibDevEthInfo mEthInfo;

    public ClibDevStatNetwork getNetworkState() {
        return mNetworkState;
    }

    @Override
    public DevStateInfo clone() throws CloneNotSupportedException {
        // super.clone first copies every reference; each line below replaces one of them.
        DevStateInfo info = (DevStateInfo) super.clone();
        // 对每一项进行克隆
        info.mNormalState = mNormalState == null ? null : mNormalState.clone();
        info.mNetworkState = mNetworkState == null ? null : mNetworkState.clone();
        info.mWanCard = mWanCard == null ? null : mWanCard.clone();
        info.mLanCard = mLanCard == null ? null : mLanCard.clone();
        // A null client array stays null; the array copy alone would share client objects, so each
        // entry is cloned, and a null entry would throw NullPointerException.
        if (mLanClient != null) {
            info.mLanClient = mLanClient.clone();
            for (int i = 0; i < mLanClient.length; ++i) {
                info.mLanClient[i] = mLanClient[i].clone();
            }
        }
        info.mAdvance = mAdvance == null ? null : mAdvance.clone();
        info.mUpgrade = mUpgrade == null ? null : mUpgrade.clone();
        info.mImage = mImage == null ? null : mImage.clone();
        info.mDiskInfo = mDiskInfo == null ? null : mDiskInfo.clone();
        info.mEthInfo = mEthInfo == null ? null : mEthInfo.clone();
        return info;
    }
}
