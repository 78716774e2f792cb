/*
 * Reads network settings held in a McbGwS3Info and returns them through getters that tolerate
 * missing data: LAN user management, DHCP, WAN and AP configuration, plus the AP, AC and repeat
 * mode flags. Each getter checks at call time that the base class's mInfo is a McbGwS3Info. If it
 * is absent or of another type, object getters return null, support and on/off flags return false,
 * and the two mode bytes return 1. Several other gateway models extend this class to reuse these
 * accessors.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibWanConfig;

public class McbGwS3Dev extends McbGwDev {

    public McbGwS3Dev(McbGwS3Info info) {
        super(info);
    }

    /**
     * Returns the configuration object held by the info, so callers must handle a null result.
     */
    public ClibLanUserManage getLanUserManage() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mLanUserManage;
        }
        return null;
    }

    public ClibDHCPConfig getDhcpConfig() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mDhcpConfig;
        }
        return null;
    }

    public ClibWanConfig getWanConfig() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mWanConfig;
        }
        return null;
    }

    public ClibApConfig getApConfig() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mApConfig;
        }
        return null;
    }

    public boolean isSupportApMode() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mSupportApMode;
        }
        return false;
    }

    public byte getApMode() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mApMode;
        }
        // Fallback when no S3 info is held; a caller cannot tell it apart from a real AP mode of
        // 1.
        return 1;
    }

    public boolean isSupportAcMode() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mSupportAcMode;
        }
        return false;
    }

    public byte getAcMode() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mAcMode;
        }
        // Same fallback of 1 as getApMode when no S3 info is held.
        return 1;
    }

    public boolean isSupportRepeat() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mSupportRepeat;
        }
        return false;
    }

    public boolean isRepeatOnOff() {
        if (mInfo != null && mInfo instanceof McbGwS3Info) {
            return ((McbGwS3Info)mInfo).mRepeatOnOff;
        }
        return false;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s3;
    }

    @Override
    public int getSmallIconRid() {
        // The small icon is the generic gateway colorful icon, not an S3-specific one; subclasses
        // replace it with their own.
        return R.drawable.mbgw_colorful_dev_icon_gw;
    }
}
