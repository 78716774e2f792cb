/*
 * Device info for CO sensors that reuses HmSensorInfo's data and picks the device wrapper class by
 * the digest's exttype. createDevInterface hands off to a static generator that can be swapped.
 */
package com.galmevo.cosensor.data;

import com.galmevo.cosensor.dev.CoSensorSlave;
import com.galmevo.cosensor.dev.CoWuanSensorSlave;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class CoSensorInfo extends HmSensorInfo {
    /**
     * exttype 120 gives a CoWuanSensorSlave; 54 and any other value give a CoSensorSlave.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            CoSensorInfo coSensorInfo = (CoSensorInfo) devInfo;
            int exttype = coSensorInfo.getDigest().getExttype();
            switch (exttype) {
                case 120:
                    return new CoWuanSensorSlave(coSensorInfo);
                case 54:
                default:
                    return new CoSensorSlave(coSensorInfo);
            }
        }
    };

    /**
     * Replaces the generator for every instance, so all later createDevInterface calls use it.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * Field names in a fixed order, built as a new array on each call.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mSensor",
                "mAlarmTime",
                "mAlarmInfo",
                "mCommAlarmInfo",
                "mSupportHisIndex",
                "mSupportMacbeeV2",
        };
    }
    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
