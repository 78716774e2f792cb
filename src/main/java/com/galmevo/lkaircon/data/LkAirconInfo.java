/*
 * Device info record that the native layer fills in memberSequence order, holding state, common
 * air-conditioner info, timers and shortcut power data. clone deep-copies each nested object, and
 * getDevAppliTypeData reports whether the device is online and switched on. createDevInterface
 * builds the device object through a static generator that can be replaced.
 */
package com.galmevo.lkaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class LkAirconInfo extends WifiDevInfo {
    /**
     * The default generator wraps the info in a new LkAirconDev; setDevGenerator replaces it for
     * every instance at once.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface data) {
            LkAirconInfo lkAirconInfo = (LkAirconInfo) data;
            return new LkAirconDev(lkAirconInfo);
        }
    };

    public ClibLkAirconStat mStat;
    public ClibCmacInfo mCmacInfo;
    public LkAirconTimerInfo mTimerInfo;
    public boolean mSupportShortcutPower;
    public ClibShortcutPower mShortcutPower;

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mCmacInfo",
                "mTimerInfo",
                "mSupportShortcutPower",
                "mShortcutPower",
        };
    }

    @Override
    public LkAirconInfo clone() {
        LkAirconInfo copy = (LkAirconInfo) super.clone();
        try {
            // Each nested object is cloned so that edits to the copy's state or timers do not
            // reach the original, and null fields stay null.
            copy.mStat = mStat == null ? null : mStat.clone();
            copy.mCmacInfo = mCmacInfo == null ? null : mCmacInfo.clone();
            copy.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            copy.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
        } catch (CloneNotSupportedException e) {
            // If a nested clone fails, the exception is only printed and the partly built copy is
            // still returned.
            e.printStackTrace();
        }
        return copy;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Reports true only when the device is online, the state is present and its power flag is
        // on; a null state reads as off.
        boolean is = isOnline() && mStat != null && mStat.isOnoff();
        data.setData(is);
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
