/*
 * Holds the data for one three-in-one sensor slave. It extends the generic slave info with sensor
 * readings, common alarm info and two capability flags. memberSequence lists the field names in a
 * fixed order, inherited ones included. createDevInterface delegates to a replaceable static
 * generator that by default wraps this info in a Mcb3In1SensorSlave. clone gives the copy its own
 * clones of the two nested objects.
 */
package com.galmevo.multisensor3.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * desc   :　3合1传感器
 */
public class Mcb3In1SensorInfo extends McbSlaveInfo {

    /**
     * Shared by all instances, so setDevGenerator changes the device built by every later
     * createDevInterface call, not just this object's.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dii) {
            return new Mcb3In1SensorSlave(((Mcb3In1SensorInfo) dii));
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    public Clib3In1Sensor m3In1Sensor;

    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /** 是否支持历史索引 */
    public boolean mSupportHisIndex;
    
    /** 是否支持macbee v2 */
    public boolean mSupportMacbeeV2;

    /**
     * The inherited mDigest and mCommonInfo come first, then this class's four fields in
     * declaration order; each entry spells a declared field name exactly.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "m3In1Sensor",
                "mCommAlarmInfo",
                "mSupportHisIndex",
                "mSupportMacbeeV2"
        };
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }
    
    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public Mcb3In1SensorInfo clone() {
        Mcb3In1SensorInfo info = (Mcb3In1SensorInfo) super.clone();
        try {
            // Each nested object is replaced by its own clone() result, and a null field stays
            // null in the copy.
            info.m3In1Sensor = null == m3In1Sensor ? null : m3In1Sensor.clone();
            info.mCommAlarmInfo = null != mCommAlarmInfo ? mCommAlarmInfo.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData outData) {
        if (isUnbindStat()) {
            // 解绑后不更新打开关闭状态
            return;
        }
        // The appliance data value is the online flag.
        outData.setData(isOnline());
    }
}
