/*
 * Device info record for a temperature and humidity slave built on McbSlaveInfo. It carries the
 * current reading, an alarm-range support flag, the alarm range and common alarm info, in the
 * order memberSequence lists for native copying, which includes the inherited mDigest and
 * mCommonInfo. createDevInterface goes through a static, replaceable generator whose default
 * builds a TempHumiSlave around this info. clone gives the copy its own reading and alarm range
 * objects. The class also maps the record to the SECURITY application type, reports online state,
 * and raises an emergency warning from the battery level.
 */
package com.galmevo.temphumisensor.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class TempHumiInfo extends McbSlaveInfo {

    public ClibTempHumi mTempHumi;
    public boolean mSupportAlarmRange;
    public ClibAlarmRange mAlarmRange;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    
    /**
     * Shared by all instances, so setDevGenerator changes what createDevInterface builds for every
     * info, including ones that already exist; setting null makes createDevInterface throw
     * NullPointerException.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new TempHumiSlave((TempHumiInfo) info);
        }
    };
    
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }
    
    public static String[] memberSequence() {

        // Names must match real fields, inherited ones included, and stay in this order.
        return new String[]{"mDigest", "mCommonInfo", "mTempHumi",
                "mSupportAlarmRange", "mAlarmRange" ,"mCommAlarmInfo"};
    }

    @Override
    public TempHumiInfo clone() {
        TempHumiInfo info = (TempHumiInfo) super.clone();
        // If a nested clone fails, the stack trace is printed and the copy is still returned,
        // keeping whatever super.clone gave the fields not yet replaced.
        try {
            info.mTempHumi = null == mTempHumi ? null : mTempHumi.clone();
            info.mAlarmRange = null == mAlarmRange ? null : mAlarmRange.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return info;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData info) {
        if (isUnbindStat()) {
            // 解绑状态不是真的离线，还是应该保持最后的状态！
            return;
        }

        // The data is set only for bound devices and holds just the online flag.
        info.setData(isOnline());
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no reading, battery byte 0 is passed to the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mTempHumi != null ? mTempHumi.mBattery : (byte) 0);
    }

    @Override
    public boolean hasEmergencyInfo() {
        // Fixed to true regardless of state.
        return true;
    }
}
