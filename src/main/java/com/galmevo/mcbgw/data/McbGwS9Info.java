/*
 * Adds HP gateway data to the S3 gateway info. Its static generator always builds McbGwS9Dev,
 * whatever the exttype.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGwS9Dev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbGwS9Info extends McbGwS3Info {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // No exttype check is made, unlike the parent generators.
            return new McbGwS9Dev(((McbGwS9Info) devInfo));
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /** Member names in sequence order. */
    public static String[] memberSequence() {
        // The S3 list with the two HP fields appended at the end.
        return new String[]{"mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest", "mConfigBackup",
                "mUnionCtrl", "mNetworkAbility", "mSupportApMode", "mApMode", "mSupportAcMode",
                "mAcMode", "mSupportRepeat", "mRepeatOnOff", "mDhcpConfig", "mWanConfig", "mApConfig",
                "mLanUserManage", "mSdlStat", "mSupportGwHpInfo", "mHpGwInfo"};
    }

    public boolean mSupportGwHpInfo;
    public ClibHpGwInfo mHpGwInfo;

    public boolean isSupportGwHpInfo() {
        return mSupportGwHpInfo;
    }

    public ClibHpGwInfo getHpGwInfo() {
        return mHpGwInfo;
    }

    @Override
    public McbGwS9Info clone() {
        // The S3 clone handles its own exceptions, so only the HP info copy needs the try block.
        McbGwS9Info clone = (McbGwS9Info) super.clone();
        try {
            clone.mHpGwInfo = mHpGwInfo == null ? null : mHpGwInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

}
