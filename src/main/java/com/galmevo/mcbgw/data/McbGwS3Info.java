/*
 * Extends gateway info with AP and AC mode flags, repeater state, DHCP, WAN, AP and LAN user
 * configuration, and a stat block. These are appended to the parent's member sequence in
 * declaration order. Its own static generator maps the digest's exttype to one of several gateway
 * device classes, with McbGwS3Dev as the fallback. clone relies on the parent clone for the
 * inherited deep copies and adds copies of the new object fields.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGwCBDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwMacbeeDev;
import com.galmevo.mcbgw.dev.McbGwS10Dev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.dev.McbGwS5Dev;
import com.galmevo.mcbgw.dev.McbGwSdlDev;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

public class McbGwS3Info extends McbGwInfo {
    /**
     * The AP and AC constants reuse the values 1 and 2, so a mode byte is only meaningful against
     * the pair for its own field.
     */
    public static final byte MODE_AP_ROUTER = 1;
    public static final byte MODE_AP_TRANS = 2;
    public static final byte MODE_AC_ROUTER = 1;
    public static final byte MODE_AC_BYPASS = 2;
    /**
     * Mapping: 3 gives S3, 4 and 245 give S5, 240 gives Sdl, 152 gives CB, 153 gives Macbee, and
     * 157 and 159 give S10. Any other value, including 0xFF for a missing digest, gives S3, so
     * exttype 245 builds McbGwS5Dev.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            McbGwS3Info info = ((McbGwS3Info) devInfo);
            ClibDevDigest digest = info.getDigest();
            int exttype = digest == null ? 0xFF : digest.getExttype();
            McbGwDev gwDev;
            switch (exttype) {
                case 3:
                    gwDev = new McbGwS3Dev(info);
                    break;
                case 4:
                case 245:
                    gwDev = new McbGwS5Dev(info);
                    break;
                case 240:
                    gwDev = new McbGwSdlDev(info);
                    break;
                case 152:
                    gwDev = new McbGwCBDev(info);
                    break;
                case 153:
                    gwDev = new McbGwMacbeeDev(info);
                    break;
                case 157:
                case 159:
                    gwDev = new McbGwS10Dev(info);
                    break;
                default:
                    gwDev = new McbGwS3Dev(info);
                    break;
            }

            return gwDev;
        }
    };

    /**
     * Affects only McbGwS3Info. The parent's and McbGwS9Info's generators are separate fields.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /** Member names in sequence order. */
    public static String[] memberSequence() {
        // The first seven names match McbGwInfo; the rest follow this class's field order.
        return new String[]{"mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest", "mConfigBackup",
                "mUnionCtrl", "mNetworkAbility", "mSupportApMode", "mApMode", "mSupportAcMode",
                "mAcMode", "mSupportRepeat", "mRepeatOnOff", "mDhcpConfig", "mWanConfig", "mApConfig",
                "mLanUserManage", "mSdlStat"};
    }

    public boolean mSupportApMode;
    public byte mApMode;
    public boolean mSupportAcMode;
    public byte mAcMode;
    public boolean mSupportRepeat;
    public boolean mRepeatOnOff;

    public ClibDHCPConfig mDhcpConfig;
    public ClibWanConfig mWanConfig;
    public ClibApConfig mApConfig;
    public ClibLanUserManage mLanUserManage;

    public ClibMcbSdlStat mSdlStat;

    @Override
    public McbGwS3Info clone() {
        McbGwS3Info clone = null;

        try {
            // The parent clone already deep-copies the inherited fields, and the primitive mode
            // and flag fields are copied by value.
            clone = (McbGwS3Info) super.clone();

            clone.mDhcpConfig = mDhcpConfig == null ? null : mDhcpConfig.clone();
            clone.mWanConfig = mWanConfig == null ? null : mWanConfig.clone();
            clone.mApConfig = mApConfig == null ? null : mApConfig.clone();
            clone.mLanUserManage = mLanUserManage == null ? null : mLanUserManage.clone();
            clone.mConfigBackup = mConfigBackup == null ? null : mConfigBackup.clone();
            clone.mSdlStat = mSdlStat == null ? null : mSdlStat.clone();

        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone McbGwS3Info fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        // Uses this class's generator, not the one in McbGwInfo.
        return sDevGenerator.createDevInterface(this);
    }

}
