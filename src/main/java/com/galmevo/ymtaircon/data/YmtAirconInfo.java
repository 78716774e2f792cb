/*
 * Holds the Ymt air conditioner's status, timers and error info as filled from native code, and
 * turns itself into a device object. createDevInterface delegates to a static DevGenerator, which
 * by default reads the ext type from the digest and picks one of four device classes. clone
 * deep-copies the three Ymt fields so the copy shares none of them with the original.
 */
package com.galmevo.ymtaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.ymtaircon.dev.YmtAirconCenterAirDev;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFloorDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;
import com.galmevo.ymtaircon.dev.YmtAirconMultiDev;

public class YmtAirconInfo extends KxmAirconInfo {
    public ClibYmtAirconStat mYmtStat;
    public YmtAirconTimerInfo mYmtTimerInfo;
    public ClibDevErrInfo mErrInfo;

    /**
     * Shared by every instance; setDevGenerator replaces it for all later createDevInterface
     * calls.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            YmtAirconInfo info = (YmtAirconInfo) devInfo;
            YmtAirconDev dev;
            // A missing digest leaves extType at 0, which falls into the default branch.
            int extType = 0;
            ClibDevDigest digest = info.getDigest();
            if (null != digest) {
                extType = digest.getExttype();
            }
            switch (extType) {
                case 1:
                    dev = new YmtAirconCenterAirDev(info);
                    break;
                case 2:
                    dev = new YmtAirconFloorDev(info);
                    break;
                case 3:
                    dev = new YmtAirconFreshAirDev(info);
                    break;
                case 4:
                    dev = new YmtAirconMultiDev(info);
                    break;
                // Any other ext type, such as 0 or 5, builds a center air device just as case 1
                // does.
                default:
                    dev = new YmtAirconCenterAirDev(info);
                    break;
            }
            return dev;
        }
    };

    public static void setDevGenerator(DevGenerator gen) {
        sDevGenerator = gen;
    }

    @Override
    public WifiDevInfo clone() {
        YmtAirconInfo info = (YmtAirconInfo) super.clone();
        try {
            info.mYmtStat = (null == mYmtStat) ? null : mYmtStat.clone();
            info.mYmtTimerInfo = (null == mYmtTimerInfo) ? null : mYmtTimerInfo.clone();
            info.mErrInfo = (null != mErrInfo) ? mErrInfo.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // True only when the device is online, a status exists and that status reports on; an
        // offline device reads as off even if its last status was on.
        boolean onoff = isOnline() && null != mYmtStat && mYmtStat.isOnoff();
        data.setData(onoff);
    }

    /** jni成员排列数据 */
    public static String[] memberSequence() {
        // This order must match the native struct layout used to fill this object.
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mYmtStat",
                "mCmacInfo",
                "mYmtTimerInfo",
                "mSupportShortcutPower",
                "mShortcutPower",
                "mErrInfo",
        };
    }
}
