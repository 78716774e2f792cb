/*
 * Device info for the immersion sensor, built on the humidity-temperature sensor info.
 * createDevInterface hands this object to a static, replaceable generator, which by default wraps
 * it in McbImsnSlave. memberSequence returns a fixed, ordered list of field names.
 */
package com.galmevo.immersionsensor.data;

import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.immersionsensor.dev.McbImsnSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class ImsnInfo extends HmSensorInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast works only for ImsnInfo objects; any other type throws ClassCastException.
            return new McbImsnSlave((ImsnInfo) devInfo);
        }
    };

    /**
     * This replaces the generator for every ImsnInfo, including later createDevInterface calls on
     * existing objects. Passing null makes createDevInterface throw NullPointerException.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    public static String[] memberSequence() {
        return new String[]{
                "mDigest", "mCommonInfo", "mSensor", "mAlarmTime",
                "mAlarmInfo","mCommAlarmInfo", "mSupportHisIndex", "mSupportMacbeeV2"
        };
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
