/*
 * Holds a gateway's state as plain public fields: compatibility level, configured channel, linkage
 * and capability flags, a WiFi state code from the STATE_WIFI_ constants, and nested arrays and
 * objects for searched remotes, device groups, upgrade data, lamp remotes, a virtual remote and
 * typed items. memberSequence names those fields as strings in declaration order. clone builds a
 * copy whose arrays and nested objects are new, so changing the copy's elements does not reach the
 * original. The getters return the live fields and arrays without copying, and getGroup(int)
 * searches mGroup by id.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbGw implements Cloneable {

    /**
     * WiFi connection state codes stored in mWiFiState, numbered 0 through 5.
     */
    public static final byte STATE_WIFI_NO_CONFIG = 0;
    public static final byte STATE_WIFI_CONNECTED = 1;
    public static final byte STATE_WIFI_CONNECTING = 2;
    public static final byte STATE_WIFI_GETTING_IP = 3;
    public static final byte STATE_WIFI_UP_LINK_ERR = 4;
    public static final byte STATE_WIFI_CONNECT_FAIL = 5;

    public static final String DEFAULT_IP_ADDRESS = "0.0.0.0";

    public short mCompatLevel;            // 兼容等级
    public short mChannel;                // 当前已配置的信道
    public boolean mUnionValid;            // 是否支持设备联动
    public boolean mUnionOnOff;            // 联动控制条目是否打开
    public boolean mSupportWiFiState;        // 是否支持获取状态
    public byte mWiFiState;        // wifi连接状态

    public boolean mSupportDomainName;    // 是否支持域名
    public boolean mSupportUpgradeMacbee;    // 是否支持macbee升级
    public boolean mSupportGwRc;        // 是否支持网关遥控Zigbee设备
    public boolean mSupportRcuListener;        // 设备是否支持事件监听

    public ClibMcbSearchRmt[] mSearchRmts;    // 搜索到的设备遥控
    public ClibMcbGwGroup[] mGroup;        // 网关上的设备组
    public ClibMcbGwUpgrade mUpgrade;
    public ClibLampRemote[] mLampRemote;    // 小夜灯遥控器
    public ClibGwVirtualRmt mVirtualRmt;    // 网关虚拟遥控器
    public ClibMcbTypeItem[] mTypeItems;

    /**
     * Returns a fresh array on each call naming all sixteen instance fields in the order they are
     * declared.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mCompatLevel",
                "mChannel",
                "mUnionValid",
                "mUnionOnOff",
                "mSupportWiFiState",
                "mWiFiState",
                "mSupportDomainName",
                "mSupportUpgradeMacbee",
                "mSupportGwRc",
                "mSupportRcuListener",
                "mSearchRmts",
                "mGroup",
                "mUpgrade",
                "mLampRemote",
                "mVirtualRmt",
                "mTypeItems"
        };
    }

    @Override
    public ClibMcbGw clone() throws CloneNotSupportedException {
        // super.clone copies every field, so the primitives are already done and each reference
        // below still points at this object's data until it is replaced.
        ClibMcbGw ret = (ClibMcbGw)super.clone();
        // 搜索到的设备遥控
        if (mSearchRmts != null) {
            // The array is copied first and then each slot is replaced with a clone of its
            // element, so the copy shares neither the array nor its elements; every element must
            // be non-null, since each one is cloned.
            ret.mSearchRmts = mSearchRmts.clone();
            for (int i = 0; i < mSearchRmts.length; i++) {
                ret.mSearchRmts[i] = mSearchRmts[i].clone();
            }
        }
        // 网关上的设备组
        if (mGroup != null) {
            ret.mGroup = mGroup.clone();
            for (int i = 0; i < mGroup.length; i++) {
                ret.mGroup[i] = mGroup[i].clone();
            }
        }
        // 小夜灯遥控器
        if (mLampRemote != null) {
            ret.mLampRemote = mLampRemote.clone();
            for (int i = 0; i < mLampRemote.length; i++) {
                ret.mLampRemote[i] = mLampRemote[i].clone();
            }
        }

        // Single nested objects are cloned only when present, and null stays null.
        ret.mUpgrade = ((mUpgrade == null) ? null : mUpgrade.clone());
        ret.mVirtualRmt = ((mVirtualRmt == null) ? null : mVirtualRmt.clone());

        if (mTypeItems != null) {
            ret.mTypeItems = mTypeItems.clone();
            // Same array-then-elements copy as above, applied to the typed items.
            for (int i = 0; i< mTypeItems.length; ++i) {
                ret.mTypeItems[i] = mTypeItems[i].clone();
            }
        }
        return ret;
    }

    public short getCompatLevel() {
        return mCompatLevel;
    }

    public short getChannel() {
        return mChannel;
    }

    public boolean isUnionValid() {
        return mUnionValid;
    }

    public boolean isUnionOnOff() {
        return mUnionOnOff;
    }

    public boolean isSupportDomainName() {
        return mSupportDomainName;
    }

    public boolean isSupportUpgradeMacbee() {
        return mSupportUpgradeMacbee;
    }

    public ClibMcbGwGroup[] getGroup() {
        return mGroup;
    }

    /**
     * Linear scan that returns the first group whose byte id equals id, or null when mGroup is
     * null or nothing matches. The byte id is sign-extended before comparing, so an id stored as
     * (byte)0x80 matches -128, not 128.
     */
    public ClibMcbGwGroup getGroup(int id) {
        if (mGroup == null) {
            return null;
        }
        for (ClibMcbGwGroup group : mGroup) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    public ClibMcbGwUpgrade getUpgrade() {
        return mUpgrade;
    }

    public ClibLampRemote[] getLampRemote() {
        return mLampRemote;
    }

    public byte getWiFiState() {
        return mWiFiState;
    }

    public boolean isSupportWiFiState() {
        return mSupportWiFiState;
    }

    public ClibGwVirtualRmt getVirtualRmt() {
        return mVirtualRmt;
    }

    public boolean isSupportRcuListener() {
        return mSupportRcuListener;
    }
}
