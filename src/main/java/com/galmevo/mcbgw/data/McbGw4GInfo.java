/*
 * Extends McbGwS3Info with 4G gateway info and builds its device object through a replaceable
 * static DevGenerator. createDevInterface delegates to whichever generator is currently set; by
 * default that generator wraps this info in a McbGw4GDev. clone adds a copy of mG4GwInfo to the
 * parent's clone.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbGw4GInfo extends McbGwS3Info{

    // 默认的设备产生器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbGw4GDev((McbGw4GInfo) info);
        }
    };

    public ClibG4GwInfo mG4GwInfo;

    /**
     * Replaces the generator for every McbGw4GInfo, including ones that already exist, since
     * createDevInterface reads the static field on each call. Passing null makes later
     * createDevInterface calls throw NullPointerException.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * Lists eighteen names, followed by mG4GwInfo in last place; mG4GwInfo is the only instance
     * field this class declares.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mGwInfo",
                "mSlaveDigest",
                "mConfigBackup",
                "mUnionCtrl",
                "mNetworkAbility",
                "mSupportApMode",
                "mApMode",
                "mSupportAcMode",
                "mAcMode",
                "mSupportRepeat",
                "mRepeatOnOff",
                "mDhcpConfig",
                "mWanConfig",
                "mApConfig",
                "mLanUserManage",
                "mSdlStat",
                "mG4GwInfo"
        };
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public McbGw4GInfo clone() {
        McbGw4GInfo clone = (McbGw4GInfo) super.clone();
        try {
            // Only mG4GwInfo is copied here. If its clone throws, the stack trace is printed and
            // the copy is still returned.
            clone.mG4GwInfo = (mG4GwInfo == null) ? null : mG4GwInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
