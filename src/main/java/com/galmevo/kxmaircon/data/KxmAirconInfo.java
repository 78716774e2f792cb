/*
 * Describes one aircon device copied from native code: its state, common aircon info, timers and
 * shortcut power settings, laid out in memberSequence order. createDevInterface passes the
 * instance to a generator shared by all instances, which picks the device class from the digest's
 * ext type. clone also copies the four nested objects declared here.
 */
package com.galmevo.kxmaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.kxmaircon.dev.KxmAirconBSDev;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class KxmAirconInfo extends WifiDevInfo {
    public boolean mSupportShortcutPower; /**< 是否支持快捷开关*/
    public ClibCmacInfo mCmacInfo;
    public ClibKxmAirconStat mStat; /**< 空调状态 */
    public ClibShortcutPower mShortcutPower; /**< 快捷开关机配置信息*/
    public KxmAirconTimerInfo mTimerInfo; /**< 定时器信息*/

    /**
     * Ext type 10 yields KxmAirconBSDev. Type 8, any other value, and a missing digest (read as 0)
     * yield KxmAirconDev.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface deviceInfo) {
            DevInterface keyDev;

            KxmAirconInfo airDevInfo = (KxmAirconInfo) deviceInfo;
            ClibDevDigest digest = airDevInfo.getDigest();
            int exttype = digest != null ? digest.getExttype() : 0;
            switch (exttype) {
                case 10:
                    keyDev = new KxmAirconBSDev(airDevInfo);
                    break;

                case 8:
                default:
                    keyDev = new KxmAirconDev(airDevInfo);
                    break;
            }
            return keyDev;
        }
    };

    /**
     * Replaces the static generator for every instance, including ones created before this call.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        KxmAirconInfo.sDevGenerator = devGenerator;
    }

    public static String[] memberSequence() {
        return new String[]{
                // 注意顺序与C代码中对应结构体一致，顺序不一致时出来的数值会有问题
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
    public WifiDevInfo clone() {
        KxmAirconInfo clone = (KxmAirconInfo) super.clone();
        try {
            // Each nested object is cloned, so later edits to the source's state, timers or
            // settings do not reach the copy; null stays null.
            clone.mStat = mStat == null ? null : mStat.clone();
            clone.mCmacInfo = mCmacInfo == null ? null : mCmacInfo.clone();
            clone.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            clone.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData result) {
        boolean status = false;
        // Reports on only when the device is online and its state says on; an offline device or
        // missing state reports off.
        if (isOnline() && mStat != null) {
            status = mStat.isOnoff();
        }
        result.setData(status);
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

}
